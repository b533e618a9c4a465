package DraleNix;

public class IdentifierQuoter {
    public static final IdentifierQuoter DOUBLE_QUOTE = new IdentifierQuoter('"', '"');

    private final char open;
    private final char close;

    public IdentifierQuoter(char open, char close) {
        this.open = open;
        this.close = close;
    }

    public boolean isQuoted(String name) {
        return name.length() >= 2 && name.charAt(0) == open && name.charAt(name.length() - 1) == close;
    }

    public String unquote(String name) {
        String inner = name.substring(1, name.length() - 1);
        return inner.replace(String.valueOf(close) + close, String.valueOf(close));
    }

    public String quote(String name) {
        return open + name.replace(String.valueOf(close), String.valueOf(close) + close) + close;
    }
}
