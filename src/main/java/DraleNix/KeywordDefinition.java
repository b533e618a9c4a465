package DraleNix;

/** The name of a keyword and the attributes it takes. */
public class KeywordDefinition {
    private final String name;
    private final String[] attributes;

    public KeywordDefinition(String name, String... attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    /** The name a keyword element declares: its key. */
    public String readName(KeywordElement element) throws KeywordException {
        if (StringUtil.isEmpty(element.getKey())) {
            throw new KeywordException(name, "The keyword rsb:" + name + " needs a name.", element);
        }
        return element.getKey();
    }
}
