package DraleNix;

public class Binding {
    private final String text;

    public Binding(String text) {
        this.text = text;
    }

    public static Binding of(String text) {
        return new Binding(text);
    }

    public String getText() {
        return text;
    }
}
