package DraleNix;

public class HandlerRegistration {
    private final String name;
    private final String doc;

    public HandlerRegistration(String name, String doc) {
        this.name = name;
        this.doc = doc;
    }
}
