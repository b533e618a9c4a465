package DraleNix;

public class SqlToken extends Token {
    public SqlToken(String text, boolean quoted) {
        super(text, quoted);
    }
}
