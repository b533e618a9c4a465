package DraleNix;

/** An XML element (qualified name). */
class XmlElement {
    private final String name;

    XmlElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
