// Stand-in SAP system (test stand-in, not part of the driver): the SOAP-RFC service /sap/bc/soap/rfc over HTTP on
// localhost (JDK HttpServer). Basic authentication, ?sap-client=NNN, SOAPAction http://www.sap.com/<FM>; answers with
// <rfc:FM.Response> or a SOAP fault carrying the ABAP exception. Run alone with: java sapstandin.SoapRfcServer [port]
package sapstandin;

import static DraleNix.XmlCursor.children;
import static DraleNix.XmlCursor.localName;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SoapRfcServer {
    public static final String NS = "urn:sap-com:document:sap:rfc:functions";

    /** One request as the server saw it (for checks by hand or in tests). */
    public static class Request {
        public String uri;
        public String soapAction;
        public String authorization;
        public String body;
    }

    private final HttpServer server;
    private final SapSystem sys = SapSystem.get();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public SoapRfcServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sap/bc/soap/rfc", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sap/bc/soap/rfc";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SoapRfcServer s = new SoapRfcServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("SOAP-RFC stand-in listening on " + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.uri = ex.getRequestURI().toString();
        req.soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
        req.authorization = ex.getRequestHeaders().getFirst("Authorization");
        req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(req);
        try {
            String client = "";
            String query = ex.getRequestURI().getQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith("sap-client=")) {
                    client = kv.substring(11);
                }
            }
            String user = "", password = "";
            if (req.authorization != null && req.authorization.startsWith("Basic ")) {
                String up = new String(Base64.getDecoder().decode(req.authorization.substring(6).trim()), StandardCharsets.UTF_8);
                user = up.substring(0, Math.max(up.indexOf(':'), 0));
                password = up.substring(up.indexOf(':') + 1);
            }
            SapSystem.Session session;
            try {
                session = sys.logon(client, user, password, "", null);
            } catch (AbapError e) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SAP NetWeaver Application Server [" + sys.system.get("SYSID") + "]\"");
                send(ex, 401, "text/html", "<html><body>Logon failed: " + e.getMessage() + "</body></html>");
                return;
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(req.body.getBytes(StandardCharsets.UTF_8)));
            Element body = child(doc.getDocumentElement(), "Body");
            Element call = body == null ? null : children(body).isEmpty() ? null : children(body).get(0);
            if (call == null) {
                send(ex, 500, "text/xml", fault("SOAP-ENV:Client", "No function call in the request body", null, null));
                return;
            }
            String name = localName(call);
            Ddic.Function fn = sys.function(name);
            if (fn == null) {
                send(ex, 500, "text/xml", fault("SOAP-ENV:Server", "Function module \"" + name + "\" not found.", name, "FU_NOT_FOUND"));
                return;
            }
            Map<String, Object> params = new LinkedHashMap<>();
            for (Element e : children(call)) {
                Ddic.Param p = fn.param(localName(e));
                if (p == null || p.cls == 'E') {
                    continue;
                }
                params.put(p.name, read(e, p));
            }
            Map<String, Object> exports;
            try {
                exports = sys.call(session, name, params, null);
            } catch (AbapError e) {
                send(ex, 500, "text/xml", fault("SOAP-ENV:Server", e.getMessage(), name, e.key));
                return;
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            sb.append("<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Header/><soap-env:Body>");
            sb.append("<n0:").append(name).append(".Response xmlns:n0=\"").append(NS).append("\">");
            for (Ddic.Param p : fn.params) {
                Object v = p.cls == 'E' ? exports.get(p.name) : p.cls == 'C' || p.cls == 'T' ? params.get(p.name) : null;
                if (p.cls == 'E' || p.cls == 'C' || p.cls == 'T') {
                    write(sb, p, v);
                }
            }
            sb.append("</n0:").append(name).append(".Response></soap-env:Body></soap-env:Envelope>");
            send(ex, 200, "text/xml; charset=utf-8", sb.toString());
        } catch (Exception e) {
            send(ex, 500, "text/xml", fault("SOAP-ENV:Client", "Bad request: " + e, null, null));
        }
    }

    private Object read(Element e, Ddic.Param p) {
        Ddic.Field t = p.type;
        if (p.cls == 'T' || t.intType() == 'h') {
            List<SapSystem.Rec> rows = new ArrayList<>();
            for (Element item : children(e)) {
                rows.add(record(item, t.struct));
            }
            return rows;
        }
        if (t.struct != null) {
            return record(e, t.struct);
        }
        return t.intType() == 'X' ? hex(Base64.getMimeDecoder().decode(e.getTextContent().trim())) : e.getTextContent();
    }

    private SapSystem.Rec record(Element e, Ddic.Struct st) {
        SapSystem.Rec r = new SapSystem.Rec();
        List<Element> kids = children(e);
        if (kids.isEmpty() && st.fields.size() == 1) {
            r.put(st.fields.get(0).name, e.getTextContent());
            return r;
        }
        for (Element k : kids) {
            Ddic.Field f = st.field(localName(k));
            if (f != null) {
                r.put(f.name, f.intType() == 'D' ? k.getTextContent().replace("-", "") : f.intType() == 'T' ? k.getTextContent().replace(":", "") : k.getTextContent());
            }
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private void write(StringBuilder sb, Ddic.Param p, Object v) {
        Ddic.Field t = p.type;
        sb.append('<').append(p.name).append('>');
        if (p.cls == 'T' || t.intType() == 'h') {
            for (SapSystem.Rec r : v instanceof List ? (List<SapSystem.Rec>) v : new ArrayList<SapSystem.Rec>()) {
                sb.append("<item>");
                fields(sb, t.struct, r);
                sb.append("</item>");
            }
        } else if (t.struct != null) {
            fields(sb, t.struct, v instanceof SapSystem.Rec ? (SapSystem.Rec) v : new SapSystem.Rec());
        } else {
            sb.append(value(t, v instanceof String ? (String) v : "", false));
        }
        sb.append("</").append(p.name).append('>');
    }

    private static void fields(StringBuilder sb, Ddic.Struct st, SapSystem.Rec r) {
        for (Ddic.Field f : st.fields) {
            sb.append('<').append(f.name).append('>').append(value(f, r.getOrDefault(f.name, ""), true)).append("</").append(f.name).append('>');
        }
    }

    private static String value(Ddic.Field f, String v, boolean inTable) {
        String n = f.normalise(v);
        switch (f.intType()) {
            case 'D': return n.length() == 8 ? n.substring(0, 4) + "-" + n.substring(4, 6) + "-" + n.substring(6) : n;
            case 'T': return n.length() == 6 ? n.substring(0, 2) + ":" + n.substring(2, 4) + ":" + n.substring(4) : n;
            case 'X': return inTable ? n : Base64.getEncoder().encodeToString(unhex(n));
            default: return escape(n);
        }
    }

    private static String fault(String code, String text, String fn, String key) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap-env:Body><soap-env:Fault>");
        sb.append("<faultcode>").append(code).append("</faultcode><faultstring>").append(escape(key != null ? key : text)).append("</faultstring>");
        if (fn != null) {
            sb.append("<detail><n0:").append(fn).append(".Exception xmlns:n0=\"").append(NS).append("\"><Name>").append(escape(key))
                    .append("</Name><Text>").append(escape(text)).append("</Text></n0:").append(fn).append(".Exception></detail>");
        }
        sb.append("</soap-env:Fault></soap-env:Body></soap-env:Envelope>");
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.getResponseHeaders().add("Set-Cookie", "sap-usercontext=sap-client=" + SapSystem.get().system.get("CLIENT") + "; path=/");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (localName(c).equals(name)) {
                return c;
            }
        }
        return null;
    }

    static String hex(byte[] b) {
        return java.util.HexFormat.of().withUpperCase().formatHex(b);
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
