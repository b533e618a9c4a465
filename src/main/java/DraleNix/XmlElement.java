package DraleNix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** An XML element (qualified name); in a parsed script also its attributes, children, text and keyword (payload). */
class XmlElement {
    private final String name;
    XmlElement parent;
    String namespace;
    String prefix;
    String localName;
    Vector attributeNames = new Vector();
    Vector attributeValues = new Vector();
    int line;
    final List<XmlElement> children = new ArrayList<XmlElement>();
    /** The element's text (rsb:print). */
    public final StringBuilder content = new StringBuilder();
    /** The keyword the element runs as. */
    public Object payload;

    XmlElement(String name) {
        this.name = name;
    }

    XmlElement(XmlElement parent, String namespace, String qName, String prefix, String localName, Vector attributeNames,
            Vector attributeValues, int start, int end, ParseContext context, int line) {
        this(qName);
        this.parent = parent;
        this.namespace = namespace;
        this.prefix = prefix;
        this.localName = localName;
        this.attributeNames = attributeNames;
        this.attributeValues = attributeValues;
        this.line = line;
    }

    public String getName() {
        return name;
    }

    public void addChild(XmlElement child) {
        child.parent = this;
        children.add(child);
    }

    /** An attribute's value (any case), or null. */
    public String getAttribute(String attr) {
        for (int i = 0; i < attributeNames.size(); i++) {
            if (attr.equalsIgnoreCase((String) attributeNames.get(i))) {
                return (String) attributeValues.get(i);
            }
        }
        return null;
    }
}
