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
    private boolean atDocument;

    public XmlCursor(Object owner, Object context) {
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void loadXml(String xml) {
        load(new InputSource(new StringReader(xml)));
    }

    private void load(InputSource source) {
        atDocument = true;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = f.newDocumentBuilder().parse(source);
        } catch (Exception ex) {
            throw new RfcException(ex, 301, "Invalid XML: " + ex.getMessage());
        }
        current = null;
        path = "/";
    }

    public static String localName(Node n) {
        String s = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return s.substring(s.indexOf(':') + 1);
    }

    public static List<Element> children(Node n) {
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
        atDocument = false;
    }

    public String getPath() {
        return path;
    }

    public String getElementName() {
        Element e = current != null ? current : document == null ? null : document.getDocumentElement();
        return e == null ? "" : localName(e);
    }

    public int getChildCount() {
        if (atDocument) {
            return document == null ? 0 : 1;
        }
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

    public void reset() {
        document = null;
        current = null;
        path = "/";
        atDocument = true;
    }

    public void initialize() {
        reset();
    }

    public void setBuildDom(boolean buildDom) {
    }

    public void setLenient(boolean lenient) {
    }

    public void parseFile(String file) {
        load(new InputSource(new java.io.File(file).toURI().toString()));
    }

    public void loadFile(String file) {
        parseFile(file);
    }

    public void loadStream(java.io.InputStream in) {
        load(new InputSource(in));
    }

    public void loadText(String xml) {
        loadXml(xml);
    }

    public void setXPath(String p) {
        if (p.replace("/", "").isEmpty()) {
            current = null;
            path = p;
            atDocument = true;
        } else {
            setPath(p);
        }
    }

    public void selectPath(String p) {
        setXPath(p);
    }

    public String getXPath() {
        return path;
    }

    public boolean hasXPath(String p) {
        return hasPath(p);
    }

    public String getNodeName() {
        return getElementName();
    }

    public String getRootName() {
        return document == null ? "" : localName(document.getDocumentElement());
    }

    public String getChildName(int i) {
        List<Element> kids = current == null ? new ArrayList<>() : children(current);
        return i >= 0 && i < kids.size() ? localName(kids.get(i)) : "";
    }

    public int getAttributeCount() {
        return current == null ? 0 : current.getAttributes().getLength();
    }

    public String getAttributeName(int i) {
        return current.getAttributes().item(i).getNodeName();
    }

    public String getAttributeValue(int i) {
        return current.getAttributes().item(i).getNodeValue();
    }

    public String getText() {
        return getValue();
    }

    public String getNodeValue() {
        StringBuilder sb = new StringBuilder();
        for (Node c = current == null ? null : current.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(c.getNodeValue());
            }
        }
        return sb.toString();
    }

    public String getProperty(String name) {
        if (!"XContents".equals(name) || (current == null && document == null)) {
            return "";
        }
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            java.io.StringWriter w = new java.io.StringWriter();
            t.transform(new javax.xml.transform.dom.DOMSource(current != null ? current : document.getDocumentElement()),
                    new javax.xml.transform.stream.StreamResult(w));
            return w.toString();
        } catch (javax.xml.transform.TransformerException ex) {
            throw new RfcException(ex, 301, ex.getMessage());
        }
    }
}
