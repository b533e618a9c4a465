package DraleNix;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Inlines web resources into a page: YUI 2 "/build/..." files (npm package yui2, put on the class path under yui2/
 * by the build) as a style or script block, jQuery (webjar org.webjars:jquery) and the body reset the YUI pages use.
 */
public class ResourceLoader {
    private static final String CLEAR_BODY = "body {\r\n    margin:0;\r\n    padding:0;\r\n}\r\n";

    public static String load(String names, String kind) throws ApiException {
        if ("clearBody".equals(kind)) {
            return "<style type='text/css'>\r\n" + CLEAR_BODY + "</style>\r\n";
        }
        StringBuilder sb = new StringBuilder();
        if ("jquery".equals(kind)) {
            Properties pom = new Properties();
            try {
                pom.load(new StringReader(read("META-INF/maven/org.webjars/jquery/pom.properties")));
            } catch (IOException ex) {
                throw new ApiException("ResourceLoader", ex.getMessage(), ex);
            }
            String version = pom.getProperty("version");
            sb.append(read("META-INF/resources/webjars/jquery/" + version + "/jquery.min.js"));
        } else {
            for (String name : names.split(",")) {
                sb.append(read("yui2" + name.trim())).append("\r\n");
            }
        }
        if ("css".equals(kind)) {
            return "<style type='text/css'>\r\n" + sb + "</style>\r\n";
        }
        return "<script type='text/javascript'>\r\n" + sb + "</script>\r\n";
    }

    private static String read(String path) throws ApiException {
        try (InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new ApiException("ResourceLoader", "The resource " + path + " was not found.");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new ApiException("ResourceLoader", ex.getMessage(), ex);
        }
    }
}
