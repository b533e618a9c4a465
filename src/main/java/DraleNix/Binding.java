package DraleNix;

public class Binding {
    private final String text;

    public Binding(String text) {
        this.text = text;
    }

    public Binding(String text, Object statement, StatementKind kind) {
        this(text);
    }

    public static Binding fromSql(String text) {
        return of(text);
    }

    public static Binding of(String text) {
        return new Binding(text);
    }

    public String getText() {
        return text;
    }
}
