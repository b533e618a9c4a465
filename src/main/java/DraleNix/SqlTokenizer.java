package DraleNix;

public class SqlTokenizer {
    private final String text;
    private int pos;
    private SqlToken peeked;

    public SqlTokenizer(String text) {
        this.text = text;
    }

    public SqlToken peek() throws Exception {
        if (peeked == null) {
            peeked = read();
        }
        return peeked;
    }

    public SqlToken next() throws Exception {
        SqlToken token = peek();
        peeked = null;
        return token;
    }

    public SqlToken expect(String value) throws Exception {
        SqlToken token = next();
        if (!token.matches(value)) {
            throw new ApiException("SqlTokenizer", "Expected '" + value + "' but found '" + token.text + "'.");
        }
        return token;
    }

    private SqlToken read() throws Exception {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            return new SqlToken("", false);
        }
        char c = text.charAt(pos);
        char close = c == '[' ? ']' : c;
        if (c == '"' || c == '`' || c == '[' || c == '\'') {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < text.length()) {
                char ch = text.charAt(pos++);
                if (ch == close) {
                    if (pos < text.length() && text.charAt(pos) == close && close != ']') {
                        pos++;
                    } else {
                        return new SqlToken(c == '\'' ? "'" + sb + "'" : sb.toString(), true);
                    }
                }
                sb.append(ch);
            }
            throw new ApiException("SqlTokenizer", "Unterminated quoted text.");
        }
        int start = pos;
        while (pos < text.length() && isWordChar(text.charAt(pos))) {
            pos++;
        }
        if (pos == start) {
            pos++;
        }
        return new SqlToken(text.substring(start, pos), false);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '@' || c == '#';
    }
}
