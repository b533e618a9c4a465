package DraleNix;

import java.util.ArrayList;
import java.util.List;

public class PathTokenizer {
    private final List<String> tokens = new ArrayList<>();
    private int next;

    public PathTokenizer() {
    }

    public PathTokenizer(String path, String separators) {
        tokenize(path, path.length(), separators);
    }

    public void tokenize(String text, int length, String separators) {
        tokens.clear();
        next = 0;
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < length && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            }
            if (depth == 0 && separators.indexOf(c) >= 0) {
                if (sb.length() > 0) {
                    tokens.add(sb.toString());
                }
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            tokens.add(sb.toString());
        }
    }

    public boolean hasMoreTokens() {
        return next < tokens.size();
    }

    public boolean hasNext() {
        return hasMoreTokens();
    }

    public String nextToken() {
        return next < tokens.size() ? tokens.get(next++) : "";
    }
}
