package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** The dot-separated parts of a name, each unquoted. */
public class NameTokenizer {
    final String text;

    public NameTokenizer(String text) {
        this.text = text;
    }

    List<String> parts() throws FormatException {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        char close = 0;
        for (char ch : text.trim().toCharArray()) {
            if (close != 0) {
                if (ch == close) {
                    close = 0;
                } else {
                    part.append(ch);
                }
            } else if (ch == '[' || ch == '"' || ch == '`') {
                close = ch == '[' ? ']' : ch;
            } else if (ch == '.') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(ch);
            }
        }
        if (close != 0) {
            throw new FormatException("NameTokenizer", "Unclosed quote in: " + text);
        }
        parts.add(part.toString());
        return parts;
    }
}
