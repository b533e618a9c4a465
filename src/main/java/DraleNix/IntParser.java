package DraleNix;

public class IntParser {
    public static int parse(String s) {
        return Integer.parseInt(s.trim());
    }
}
