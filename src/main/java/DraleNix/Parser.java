package DraleNix;

public class Parser extends SqlTokenizer {
    public Parser(String text) {
        super(text);
    }

    public SqlToken read() throws Exception {
        return next();
    }

    public ApiException error(String message) {
        return new ApiException("Parser", message);
    }
}
