package DraleNix;

public class DataTypeInfo {
    private final String name;
    private final String[] parameters;

    public DataTypeInfo(String name, String[] parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() { return name; }
    public String[] getParameters() { return parameters; }
}
