package DraleNix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlCursor {
    private Document document;
    private Element current;
    private String path = "/";
    private boolean standalone;

    public XmlCursor(Object owner, Object context) {
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void loadXml(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            throw new RfcException(ex, 301, "Invalid XML: " + ex.getMessage());
        }
        current = null;
        path = "/";
    }

    static String localName(Node n) {
        String s = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return s.substring(s.indexOf(':') + 1);
    }

    static List<Element> children(Node n) {
        List<Element> list = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) c);
            }
        }
        return list;
    }

    private Element find(String p) {
        if (document == null) {
            return null;
        }
        Node node = document;
        for (String step : p.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            List<Element> kids = children(node);
            Element next = null;
            if (step.startsWith("[") && step.endsWith("]")) {
                int i = RfcBase.parseNumber(step.substring(1, step.length() - 1));
                next = i >= 1 && i <= kids.size() ? kids.get(i - 1) : null;
            } else {
                String name = step.substring(step.indexOf(':') + 1);
                for (Element e : kids) {
                    if (localName(e).equals(name)) {
                        next = e;
                        break;
                    }
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node == document ? document.getDocumentElement() : (Element) node;
    }

    public boolean hasPath(String p) {
        return find(p) != null;
    }

    public void setPath(String p) {
        Element e = find(p);
        if (e == null) {
            throw new RfcException(201, "XPath not found: " + p);
        }
        current = e;
        path = p;
    }

    public String getPath() {
        return path;
    }

    public String getElementName() {
        Element e = current != null ? current : document == null ? null : document.getDocumentElement();
        return e == null ? "" : localName(e);
    }

    public int getChildCount() {
        Element e = current != null ? current : document == null ? null : document.getDocumentElement();
        return e == null ? 0 : children(e).size();
    }

    public String getValue() {
        Element e = current != null ? current : document == null ? null : document.getDocumentElement();
        if (e == null) {
            return "";
        }
        return e.getTextContent();
    }

    Element getElement() {
        return current;
    }
}
