package DraleNix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

public class SoapSession {
    private final Map<String, String> settings = new HashMap<>();
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> cookies = new ArrayList<>();
    private final List<String[]> responseParams = new ArrayList<>();
    private int timeout = 60;
    private boolean proxyAutoDetect;
    private String localHost = "";
    private String url = "";
    private String soapAction = "";
    private String namespace = "";
    private String method = "";
    private int valueFormat;
    private int authScheme = -1;
    private String user = "";
    private String password = "";
    private String request = "";
    private byte[] response = new byte[0];
    private String faultCode = "";
    private String faultString = "";
    private XmlCursor cursor;

    public SoapSession(ConnectionContext context, Object session) {
    }

    public void reset() {
        params.clear();
        cookies.clear();
        responseParams.clear();
        url = soapAction = namespace = method = request = faultCode = faultString = "";
        user = password = "";
        authScheme = -1;
        valueFormat = 0;
        response = new byte[0];
        cursor = null;
    }

    public String config(String setting) {
        ConfigEntry option = new ConfigEntry(setting);
        String key = option.getName().toLowerCase();
        if (option.isGet()) {
            return settings.getOrDefault(key, "");
        }
        settings.put(key, option.getString());
        return "";
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public int getTimeout() {
        return timeout;
    }

    public void close() {
        cookies.clear();
    }

    public void setProxyAutoDetect(boolean b) {
        proxyAutoDetect = b;
    }

    public boolean isProxyAutoDetect() {
        return proxyAutoDetect;
    }

    public void setLocalHost(String s) {
        localHost = s;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setUrl(String s) {
        url = s;
    }

    public String getUrl() {
        return url;
    }

    public void setSoapAction(String s) {
        soapAction = s;
    }

    public void setNamespace(String s) {
        namespace = s;
    }

    public void setMethod(String s) {
        method = s;
    }

    public void addParam(String name, String xmlValue) {
        params.add(new String[] {name, xmlValue});
    }

    public int getParamCount() {
        return cursor == null ? params.size() : responseParams.size();
    }

    public void removeParam(int i) {
        params.remove(i);
    }

    public String getParamName(int i) {
        return cursor == null ? params.get(i)[0] : responseParams.get(i)[0];
    }

    public String getParamValue(int i) {
        return cursor == null ? params.get(i)[1] : responseParams.get(i)[1];
    }

    public void setValueFormat(int format) {
        valueFormat = format;
    }

    public void setAuthScheme(int scheme) {
        authScheme = scheme;
    }

    public void setUser(String s) {
        user = s == null ? "" : s;
    }

    public void setPassword(String s) {
        password = s == null ? "" : s;
    }

    public int getCookieCount() {
        return cookies.size();
    }

    public String getCookieName(int i) {
        return cookies.get(i)[0];
    }

    public String getCookieValue(int i) {
        return cookies.get(i)[1];
    }

    public void addCookie(String name, String value) {
        for (String[] c : cookies) {
            if (c[0].equals(name)) {
                c[1] = value;
                return;
            }
        }
        cookies.add(new String[] {name, value});
    }

    public void buildPacket() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>");
        sb.append("<m:").append(method).append(" xmlns:m=\"").append(namespace).append("\">");
        for (String[] p : params) {
            sb.append('<').append(p[0]).append('>').append(p[1]).append("</").append(p[0]).append('>');
        }
        sb.append("</m:").append(method).append("></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        request = sb.toString();
    }

    public String getRequestText() {
        return request;
    }

    public byte[] getResponseBytes() {
        return response;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    public void sendRequest() {
        if (request.isEmpty()) {
            buildPacket();
        }
        HttpURLConnection http;
        int status;
        try {
            Proxy proxy = Proxy.NO_PROXY;
            String proxyServer = settings.getOrDefault("proxyserver", "");
            if (!proxyServer.isEmpty()) {
                int port = RfcBase.parseNumber(settings.getOrDefault("proxyport", "80"));
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, port == 0 ? 80 : port));
            }
            http = (HttpURLConnection) new URL(url).openConnection(proxy);
            http.setConnectTimeout(timeout * 1000);
            http.setReadTimeout(timeout * 1000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            http.setRequestProperty("SOAPAction", soapAction);
            if (authScheme == 0) {
                String token = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
                http.setRequestProperty("Authorization", "Basic " + token);
            }
            if (!cookies.isEmpty()) {
                StringBuilder c = new StringBuilder();
                for (String[] cookie : cookies) {
                    c.append(c.length() > 0 ? "; " : "").append(cookie[0]).append('=').append(cookie[1]);
                }
                http.setRequestProperty("Cookie", c.toString());
            }
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            status = http.getResponseCode();
            InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(buf);
                in.close();
            }
            response = buf.toByteArray();
            List<String> setCookies = http.getHeaderFields().get("Set-Cookie");
            for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
                String c = setCookies.get(i).split(";")[0];
                int eq = c.indexOf('=');
                if (eq > 0) {
                    addCookie(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        } catch (java.io.IOException ex) {
            throw new RfcException(ex, 306, "Communication error: " + ex.getMessage());
        }
        String text = new String(response, StandardCharsets.UTF_8);
        if (status >= 400 && !text.contains("Fault>")) {
            throw new RfcException(status, "HTTP " + status + ": " + http.getHeaderField(0));
        }
        cursor = new XmlCursor(null, null);
        cursor.loadXml(text);
        responseParams.clear();
        if (cursor.hasPath("/Envelope/Body/Fault")) {
            cursor.setPath("/Envelope/Body/Fault/faultcode");
            faultCode = cursor.getValue();
            cursor.setPath("/Envelope/Body/Fault/faultstring");
            faultString = cursor.getValue();
            if (cursor.hasPath("/Envelope/Body/Fault/detail/[1]/Name")) {
                cursor.setPath("/Envelope/Body/Fault/detail/[1]/Name");
                faultString = faultString + " (" + cursor.getValue() + ")";
            }
            throw new RfcException(173, faultCode + ": " + faultString);
        }
        if (cursor.hasPath("/Envelope/Body/[1]")) {
            cursor.setPath("/Envelope/Body/[1]");
            for (Element e : XmlCursor.children(cursor.getElement())) {
                responseParams.add(new String[] {XmlCursor.localName(e), e.getTextContent()});
            }
        }
    }

    public boolean hasXPath(String path) {
        return cursor != null && cursor.hasPath(path);
    }

    public void setXPath(String path) {
        if (cursor == null) {
            throw new RfcException(201, "No response document.");
        }
        cursor.setPath(path);
    }

    public int getXChildCount() {
        return cursor.getChildCount();
    }

    public String getXElement() {
        return cursor.getElementName();
    }

    public String getXText() {
        return cursor.getValue();
    }
}
