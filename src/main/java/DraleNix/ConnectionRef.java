package DraleNix;

import java.util.Hashtable;
import java.util.List;

public abstract class ConnectionRef extends ConfigurableConnection {
    private final String url;

    public ConnectionRef(String url) {
        super(parseUrl(url), null);
        this.url = url;
    }

    private static Hashtable parseUrl(String url) {
        Hashtable<String, String> props = new Hashtable<String, String>();
        if (url == null) {
            return props;
        }
        String body = url.startsWith("jdbc:") ? url.substring(url.indexOf(':', 5) + 1) : url;
        for (String part : body.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                props.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
            }
        }
        return props;
    }

    public String getUrl() {
        return url;
    }

    /** Opens what the connection string names (nothing to open here). */
    public void open() throws Exception {
    }

    public String[] getKeys() {
        List<String> names = getPropertyNames();
        return names.toArray(new String[names.size()]);
    }

    public abstract MetadataSource newStatement();

    public abstract ResultSet2 createCursor();

    public TypeResolver getTypeResolver() {
        return new TypeResolver();
    }
}
