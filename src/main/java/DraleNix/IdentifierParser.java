package DraleNix;

/** Splits a [catalog.][schema.]name identifier (parts quoted with [], "" or ``) into {catalog, schema, name}. */
public class IdentifierParser {
    public static String[] split(NameTokenizer names) {
        return SqlParser.parse(new SqlReader(names.text));
    }
}
