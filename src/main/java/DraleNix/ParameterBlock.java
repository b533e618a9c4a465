package DraleNix;

/** One name="value" attribute of a keyword element. */
public class ParameterBlock {
    private final String name;
    private final String value;

    public ParameterBlock(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() throws ApiException {
        if (value == null) {
            throw new ApiException("rsb", "The attribute '" + name + "' has no value.");
        }
        return value;
    }
}
