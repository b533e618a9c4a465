package DraleNix;

import java.util.ArrayList;
import java.util.List;

public final class SqlSyntax {
    private SqlSyntax() {
    }

    public static String readIdentifier(Token token, SqlDialect dialect) throws Exception {
        if (token.text.isEmpty() && !token.quoted) {
            throw new ApiException("SqlSyntax", "An identifier is expected.");
        }
        return dialect != null ? dialect.quoteIdentifier(token) : token.text;
    }

    public static DataTypeInfo parseDataType(StringScanner scanner, SqlDialect dialect) throws Exception {
        StringBuilder name = new StringBuilder(scanner.next().text);
        while (isTypeWord(scanner.peek())) {
            name.append(' ').append(scanner.next().text);
        }
        List<String> params = new ArrayList<String>();
        if (scanner.peek().matches("(")) {
            scanner.next();
            do {
                params.add(scanner.next().text);
            } while (scanner.next().matches(","));
        }
        return new DataTypeInfo(name.toString(), params.toArray(new String[0]));
    }

    private static boolean isTypeWord(Token token) {
        return token.matches("PRECISION") || token.matches("VARYING") || token.matches("ZONE")
                || token.matches("WITH") || token.matches("WITHOUT") || token.matches("TIME");
    }

    public static String formatDataType(String type, String length, String scale) {
        if (StringUtil.isEmpty(length)) {
            return type;
        }
        return type + "(" + length + (StringUtil.isEmpty(scale) ? "" : "," + scale) + ")";
    }

    public static ColumnInfo parseColumnDefinition(StringScanner scanner, ColumnInfo column, SqlDialect dialect)
            throws Exception {
        ColumnInfo result = column != null ? column : new ColumnDefinition();
        result.name = readIdentifier(scanner.next(), dialect);
        DataTypeInfo type = parseDataType(scanner, dialect);
        result.dataType = type.getName();
        if (type.getParameters().length > 0) {
            result.length = type.getParameters()[0];
        }
        if (type.getParameters().length > 1) {
            result.scale = type.getParameters()[1];
        }
        while (true) {
            Token t = scanner.peek();
            if (t.matches("PRIMARY")) {
                scanner.next();
                scanner.expect("KEY");
                result.primaryKey = true;
            } else if (t.matches("DEFAULT")) {
                scanner.next();
                result.defaultValue = scanner.next().text;
            } else if (t.matches("NOT") || t.matches("NULL")) {
                scanner.next();
            } else {
                return result;
            }
        }
    }

    public static String formatOperator(Locator operator, BracketParams params) throws Exception {
        if (StringUtil.equalsIgnoreCase(operator.getName(), "NEGATE")) {
            return "-";
        }
        throw new NotSupportedException("The operator " + operator.getName() + " can not be written.");
    }
}
