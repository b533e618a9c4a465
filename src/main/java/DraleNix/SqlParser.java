package DraleNix;

import java.util.ArrayList;
import java.util.List;

public final class SqlParser {
    private SqlParser() {
    }

    public static String[] parse(SqlReader reader) {
        String text = reader.text.trim();
        int paren = text.indexOf('(');
        if (paren >= 0) {
            text = text.substring(0, paren).trim();
        }
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        char close = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (close != 0) {
                if (c == close) {
                    close = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '[' || c == '"' || c == '`') {
                close = c == '[' ? ']' : c;
            } else if (c == '.') {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        parts.add(current.toString());
        String[] result = new String[3];
        for (int i = 0; i < parts.size() && i < 3; i++) {
            String part = parts.get(parts.size() - 1 - i);
            result[2 - i] = part.isEmpty() ? null : part;
        }
        return result;
    }
}
