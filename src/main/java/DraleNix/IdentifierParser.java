package DraleNix;

/** Splits a [catalog.][schema.]name identifier (parts quoted with [], "" or ``) into {catalog, schema, name}. */
public class IdentifierParser {
    public static String[] split(NameTokenizer names) throws FormatException {
        java.util.List<String> parts = names.parts();
        if (parts.isEmpty() || parts.size() > 3) {
            throw new FormatException("IdentifierParser", "Invalid identifier: " + names.text);
        }
        String[] out = new String[3];
        for (int i = 0; i < parts.size(); i++) {
            out[3 - parts.size() + i] = parts.get(i);
        }
        return out;
    }
}
