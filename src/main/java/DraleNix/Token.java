package DraleNix;

public class Token {
    public static final Token OPEN_PAREN = new Token("(", false);
    public static final Token CLOSE_PAREN = new Token(")", false);

    public final String text;
    public final boolean quoted;

    public Token(String text, boolean quoted) {
        this.text = text;
        this.quoted = quoted;
    }

    public boolean matches(String value) {
        return !quoted && text.equalsIgnoreCase(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Token && ((Token) other).text.equals(text) && ((Token) other).quoted == quoted;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
