package DraleNix;

/** A dotted name, split into its parts by IdentifierParser. */
public class NameTokenizer {
    final String text;

    public NameTokenizer(String text) {
        this.text = text;
    }
}
