package DraleNix;

import java.util.ArrayList;
import java.util.List;

public final class NameParser {
    private NameParser() {
    }

    public static String[] parseQualifiedName(StringScanner scanner, SqlDialect dialect) throws Exception {
        List<String> parts = new ArrayList<String>();
        parts.add(SqlSyntax.readIdentifier(scanner.next(), dialect));
        while (scanner.peek().matches(".")) {
            scanner.next();
            parts.add(SqlSyntax.readIdentifier(scanner.next(), dialect));
        }
        return parts.toArray(new String[0]);
    }
}
