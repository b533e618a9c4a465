package DraleNix;

public class StringScanner extends SqlTokenizer {
    public StringScanner(String text) {
        super(text);
    }
}
