package DraleNix;

public class SqlToken {
    public final String text;
    public final boolean quoted;

    public SqlToken(String text, boolean quoted) {
        this.text = text;
        this.quoted = quoted;
    }

    public boolean matches(String value) {
        return !quoted && text.equalsIgnoreCase(value);
    }

    public boolean isEnd() {
        return text.isEmpty() && !quoted;
    }
}
