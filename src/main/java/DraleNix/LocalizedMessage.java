package DraleNix;

public class LocalizedMessage {
    public final String key;
    public final String text;

    public LocalizedMessage(String key, String text) {
        this.key = key;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
