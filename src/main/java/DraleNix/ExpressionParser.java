package DraleNix;

/** Splits SQL text into tokens: 'strings' ('' is a quote), [names], "names", `names`, numbers, words, marks. */
public class ExpressionParser {
    /** The token after the last one. */
    public static final Token END = new Token("", false);
    private final String sql;
    private int pos;
    private Token peeked;

    public ExpressionParser(String sql) {
        this.sql = sql;
    }

    public Token peek() throws FormatException {
        if (peeked == null) {
            peeked = read();
        }
        return peeked;
    }

    public Token nextToken() throws FormatException {
        Token t = peek();
        peeked = null;
        return t;
    }

    private Token read() throws FormatException {
        while (pos < sql.length() && Character.isWhitespace(sql.charAt(pos))) {
            pos++;
        }
        if (pos >= sql.length()) {
            return END;
        }
        char c = sql.charAt(pos);
        int start = pos;
        if (c == '\'' || c == '"' || c == '[' || c == '`') {
            char close = c == '[' ? ']' : c;
            StringBuilder sb = new StringBuilder();
            for (pos++; ; pos++) {
                if (pos >= sql.length()) {
                    throw new FormatException("PARSE", "Unterminated quoted text at position " + start + ".");
                }
                char d = sql.charAt(pos);
                if (d == close) {
                    if (pos + 1 < sql.length() && sql.charAt(pos + 1) == close) {
                        sb.append(d);
                        pos++;
                        continue;
                    }
                    pos++;
                    break;
                }
                sb.append(d);
            }
            return new Token(sb.toString(), true);
        }
        if (Character.isDigit(c) || (c == '-' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1)))) {
            for (pos++; pos < sql.length() && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.'); pos++) {
            }
            return new Token(sql.substring(start, pos), false);
        }
        if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
            for (pos++; pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || "_@#$.".indexOf(sql.charAt(pos)) >= 0); pos++) {
            }
            return new Token(sql.substring(start, pos), false);
        }
        pos++;
        return new Token(String.valueOf(c), false);
    }
}
