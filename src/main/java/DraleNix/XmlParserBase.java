package DraleNix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Incremental, namespace-aware XML tokenizer: raw XML is fed with
 * {@link #characters(String)} in pieces of any size; the element and text
 * events of the complete markup go out through {@link #flushPending()}.
 */
class XmlParserBase {
    protected Object listener;
    protected Object source;
    protected boolean validating;
    protected Attributes attributes = new Attributes();
    private StringBuilder markup;
    private final StringBuilder chars = new StringBuilder();
    private final List<Object[]> pending = new ArrayList<>();
    private final Deque<Map<String, String>> scopes = new ArrayDeque<>();
    private final Deque<String> open = new ArrayDeque<>();

    XmlParserBase(Object listener, Object source) {
        this.listener = listener;
        this.source = source;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void characters(String str) throws BitStreamException {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (markup == null) {
                if (c == '<') {
                    if (chars.length() > 0) {
                        pending.add(new Object[] {decode(chars.toString())});
                        chars.setLength(0);
                    }
                    markup = new StringBuilder("<");
                } else {
                    chars.append(c);
                }
            } else {
                markup.append(c);
                if (c == '>' && markupComplete(markup)) {
                    tag(markup.toString());
                    markup = null;
                }
            }
        }
        flushPending();
    }

    private static boolean markupComplete(StringBuilder m) {
        String s = m.toString();
        if (s.startsWith("<!--")) {
            return s.length() >= 7 && s.endsWith("-->");
        }
        if (s.startsWith("<![CDATA[")) {
            return s.endsWith("]]>");
        }
        if (s.startsWith("<?")) {
            return s.endsWith("?>");
        }
        char quote = 0;
        for (int i = 0; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
        }
        return quote == 0;
    }

    private void tag(String m) {
        if (m.startsWith("<![CDATA[")) {
            pending.add(new Object[] {m.substring(9, m.length() - 3)});
            return;
        }
        if (m.startsWith("<!") || m.startsWith("<?")) {
            return;
        }
        if (m.startsWith("</")) {
            String qname = m.substring(2, m.length() - 1).trim();
            if (open.isEmpty() || !open.peek().equals(qname)) {
                reportError(new BitStreamException(601, "XML data is invalid: unexpected end tag \"" + qname + "\"."));
            }
            open.pop();
            pending.add(new Object[] {qname, resolve(qname), Boolean.FALSE, Boolean.FALSE});
            scopes.pop();
            return;
        }
        boolean empty = m.endsWith("/>");
        String body = m.substring(1, m.length() - (empty ? 2 : 1));
        int i = 0;
        while (i < body.length() && !Character.isWhitespace(body.charAt(i))) {
            i++;
        }
        String qname = body.substring(0, i);
        Map<String, String> scope = new HashMap<>();
        Attributes attrs = new Attributes();
        while (true) {
            while (i < body.length() && Character.isWhitespace(body.charAt(i))) {
                i++;
            }
            int eq = body.indexOf('=', i);
            if (i >= body.length() || eq < 0) {
                break;
            }
            String name = body.substring(i, eq).trim();
            int q = eq + 1;
            while (q < body.length() && Character.isWhitespace(body.charAt(q))) {
                q++;
            }
            String value;
            if (q < body.length() && (body.charAt(q) == '"' || body.charAt(q) == '\'')) {
                int close = body.indexOf(body.charAt(q), q + 1);
                value = body.substring(q + 1, close);
                i = close + 1;
            } else {
                int e = q;
                while (e < body.length() && !Character.isWhitespace(body.charAt(e))) {
                    e++;
                }
                value = body.substring(q, e);
                i = e;
            }
            value = decode(value);
            if (name.equals("xmlns")) {
                scope.put("", value);
            } else if (name.startsWith("xmlns:")) {
                scope.put(name.substring(6), value);
            }
            attrs.add(name, value);
        }
        scopes.push(scope);
        open.push(qname);
        pending.add(new Object[] {qname, resolve(qname), Boolean.TRUE, empty, attrs});
        if (empty) {
            open.pop();
            pending.add(new Object[] {qname, resolve(qname), Boolean.FALSE, Boolean.TRUE});
            scopes.pop();
        }
    }

    private String resolve(String qname) {
        int colon = qname.indexOf(':');
        String prefix = colon < 0 ? "" : qname.substring(0, colon);
        for (Map<String, String> scope : scopes) {
            if (scope.containsKey(prefix)) {
                return scope.get(prefix);
            }
        }
        return "";
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int semi = s.indexOf(';', i);
            if (s.charAt(i) != '&' || semi < 0) {
                sb.append(s.charAt(i));
                continue;
            }
            String ent = s.substring(i + 1, semi);
            String r = ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("amp") ? "&"
                : ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : null;
            if (r == null && ent.startsWith("#x")) {
                r = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
            } else if (r == null && ent.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
            }
            if (r == null) {
                sb.append('&');
            } else {
                sb.append(r);
                i = semi;
            }
        }
        return sb.toString();
    }

    /** Sends the events of the markup read so far. */
    public void flushPending() {
        while (!pending.isEmpty()) {
            Object[] e = pending.remove(0);
            if (e.length == 1) {
                text((String) e[0]);
                continue;
            }
            String qname = (String) e[0];
            String local = qname.substring(qname.indexOf(':') + 1);
            if ((Boolean) e[2]) {
                attributes = (Attributes) e[4];
                startElement((String) e[1], local, qname, (Boolean) e[3]);
            } else {
                endElement((String) e[1], local, qname, (Boolean) e[3]);
            }
        }
    }

    public void reset() {
        markup = null;
        chars.setLength(0);
        pending.clear();
        scopes.clear();
        open.clear();
        attributes = new Attributes();
    }

    public void reportError(Exception e) {
        reset();
        throw e instanceof RuntimeException ? (RuntimeException) e : new BitStreamException(e);
    }

    public void startElement(String namespaceURI, String localName, String qName, boolean emptyElement) {
    }

    public void endElement(String namespaceURI, String localName, String qName, boolean emptyElement) {
    }

    /** Character data between tags, entities decoded. */
    public void text(String s) {
    }

    static class Attributes {
        private final List<String[]> list = new ArrayList<>();

        void add(String name, String value) {
            list.add(new String[] {name, value});
        }

        int size() {
            return list.size();
        }

        String nameAt(int i) {
            return list.get(i)[0];
        }

        String valueAt(int i) {
            return list.get(i)[1];
        }
    }
}
