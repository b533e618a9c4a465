package DraleNix;

import java.io.IOException;

/** The HTTP request a script runs for. */
public interface HttpRequest {
    String getHeader(String name);

    String readBody() throws IOException;

    /** CGI-style variables such as HTTPS and HTTP_HOST. */
    String getServerVariable(String name);

    String getPath();

    String getQueryString();
}
