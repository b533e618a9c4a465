package DraleNix;

/** A token of SQL text: a word, a quoted name or string, a number or a punctuation mark. */
public class Token {
    public static final int WORD = 0, STRING = 1, NUMBER = 2, PUNCT = 3, END = 4;
    public final String text;
    public final int kind;

    public Token(String text, int kind) {
        this.text = text;
        this.kind = kind;
    }

    public boolean matches(String s) {
        return kind != STRING && text.equalsIgnoreCase(s);
    }

    @Override
    public String toString() {
        return text;
    }
}
