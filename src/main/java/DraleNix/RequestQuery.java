package DraleNix;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A request path with its query string, split into parameters. */
public class RequestQuery {
    private final String path;
    private final String query;
    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

    public RequestQuery(String path, String query) {
        this.path = path;
        this.query = query;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            List<String> v = params.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<String>());
            if (eq >= 0) v.add(decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public String getPath() {
        return path;
    }

    public String getQueryString() {
        return query;
    }

    public String[] getParameterNames() {
        return params.keySet().toArray(new String[0]);
    }

    public String[] getParameterValues(String name) {
        List<String> v = params.get(name);
        return v == null ? new String[0] : v.toArray(new String[0]);
    }
}
