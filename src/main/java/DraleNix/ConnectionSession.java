package DraleNix;

import java.util.HashMap;
import java.util.Map;

/** Objects kept between calls: the connection's (the cached SAP client) or a query's state store. */
public class ConnectionSession {
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public synchronized Object getAttribute(String k) { return attributes.get(k); }
    public synchronized void setAttribute(String k, Object v) { if (v == null) attributes.remove(k); else attributes.put(k, v); }
    public Object get(String k) { return getAttribute(k); }
    public void put(String k, Object v) { setAttribute(k, v); }
    public synchronized String[] keys() { return attributes.keySet().toArray(new String[0]); }
}
