package DraleNix;

import java.util.Vector;

/**
 * Reads a script's XML as it is fed (emit), leniently (unquoted attribute values are taken up to a blank), builds the
 * element tree and reports each part to the listener.
 */
public class ParseContext {
    private final ScriptListener listener;
    private final ScriptSink sink;
    private final StringBuilder buffer = new StringBuilder();
    private XmlElement root;
    private boolean debug;
    private boolean strict;
    public String namespace;
    public String scriptName;
    public int lineNumber = 1;
    public int columnNumber;
    public int previousLine;
    public int previousColumn;
    public XmlElement currentElement;

    public ParseContext(ScriptListener listener, ScriptSink sink) {
        this.listener = listener;
        this.sink = sink;
    }

    public void setDebug(boolean debug) { this.debug = debug; }
    public void setStrict(boolean strict) { this.strict = strict; }

    /** Makes the root element the current one ("/"). */
    public void select(String path) throws DecodeException {
        if (!"/".equals(path) || root == null) {
            throw new DecodeException("The path '" + path + "' does not select an element.");
        }
        currentElement = root;
    }

    /** Feeds more script text; complete parts are parsed now. */
    public void emit(String text) throws FormatException {
        buffer.append(text);
        while (buffer.length() > 0) {
            if (buffer.charAt(0) != '<') {
                int lt = buffer.indexOf("<");
                if (lt < 0) {
                    return;
                }
                String t = buffer.substring(0, lt);
                consume(lt);
                listener.onText(decode(t));
                continue;
            }
            int end = tagEnd();
            if (end < 0) {
                return;
            }
            String tag = buffer.substring(0, end + 1);
            consume(end + 1);
            tag(tag);
        }
    }

    private void consume(int n) {
        for (int i = 0; i < n; i++) {
            if (buffer.charAt(i) == '\n') {
                lineNumber++;
                columnNumber = 0;
            } else {
                columnNumber++;
            }
        }
        buffer.delete(0, n);
    }

    /** The index of the '>' that ends the tag at the start of the buffer, or -1. */
    private int tagEnd() {
        if (buffer.indexOf("<!--") == 0) {
            int e = buffer.indexOf("-->");
            return e < 0 ? -1 : e + 2;
        }
        char quote = 0;
        for (int i = 1; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i;
            }
        }
        return -1;
    }

    private void tag(String tag) throws FormatException {
        if (tag.startsWith("<!--")) {
            listener.onComment(tag.substring(4, tag.length() - 3));
        } else if (tag.startsWith("<?")) {
            listener.onProcessingInstruction(tag.substring(2, tag.length() - 2));
        } else if (tag.startsWith("<!")) {
            listener.onDeclaration(tag.substring(2, tag.length() - 1));
        } else if (tag.startsWith("</")) {
            if (currentElement == null) {
                throw new FormatException("rsb:parse", "Unexpected end tag " + tag + " at line " + lineNumber + ".");
            }
            XmlElement e = currentElement;
            if (strict && !tag.substring(2, tag.length() - 1).trim().equals(e.getName())) {
                throw new FormatException("rsb:parse", "The end tag " + tag + " at line " + lineNumber + " does not close <" + e.getName() + ">.");
            }
            listener.onEndElement(e.localName, e.namespace, e.getName(), !e.children.isEmpty());
            currentElement = e.parent;
        } else {
            boolean empty = tag.endsWith("/>");
            String body = tag.substring(1, tag.length() - (empty ? 2 : 1)).trim();
            int i = 0;
            while (i < body.length() && !Character.isWhitespace(body.charAt(i))) {
                i++;
            }
            String qName = body.substring(0, i);
            Vector names = new Vector();
            Vector values = new Vector();
            attributes(body.substring(i), names, values);
            int colon = qName.indexOf(':');
            String prefix = colon < 0 ? "" : qName.substring(0, colon);
            String local = qName.substring(colon + 1);
            XmlElement e = new XmlElement(currentElement, null, qName, prefix, local, names, values, -1, -1, this, lineNumber);
            e.namespace = namespaceOf(e, prefix);
            if (currentElement == null) {
                if (root != null) {
                    throw new FormatException("rsb:parse", "The script has more than one root element.");
                }
                root = e;
            } else {
                currentElement.addChild(e);
            }
            currentElement = e;
            listener.onStartElement(local, e.namespace, qName, !empty);
            for (int k = 0; k < names.size(); k++) {
                listener.onAttribute((String) names.get(k), (String) values.get(k));
            }
            if (empty) {
                listener.onEndElement(local, e.namespace, qName, false);
                currentElement = e.parent;
            }
        }
    }

    private static String namespaceOf(XmlElement e, String prefix) {
        String attr = prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
        for (XmlElement x = e; x != null; x = x.parent) {
            String ns = x.getAttribute(attr);
            if (ns != null) {
                return ns;
            }
        }
        return "";
    }

    private static void attributes(String text, Vector names, Vector values) {
        int i = 0;
        int n = text.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            int start = i;
            while (i < n && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            if (i == start) {
                i++;
                continue;
            }
            String name = text.substring(start, i);
            while (i < n && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            String value = "";
            if (i < n && text.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
                    char q = text.charAt(i);
                    int close = text.indexOf(q, i + 1);
                    close = close < 0 ? n : close;
                    value = text.substring(i + 1, close);
                    i = close + 1;
                } else {
                    int s = i;
                    while (i < n && !Character.isWhitespace(text.charAt(i))) {
                        i++;
                    }
                    value = text.substring(s, i);
                }
            }
            names.add(name);
            values.add(decode(value));
        }
    }

    private static String decode(String s) {
        return s.indexOf('&') < 0 ? s : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
