package DraleNix;

/** Reads the words and marks of a text one at a time. */
public class TextReader {
    private final String text;
    private int pos;

    public TextReader(String text) {
        this.text = text == null ? "" : text;
    }

    /** The next word, or "(", ")", ",", or null at the end. */
    public String next() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            return null;
        }
        int start = pos;
        if ("(),".indexOf(text.charAt(pos)) >= 0) {
            return text.substring(start, ++pos);
        }
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && "(),".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        return text.substring(start, pos);
    }
}
