package DraleNix;

public final class ParserHelper {
    private ParserHelper() {
    }

    public static boolean parseIfExists(Parser parser) throws Exception {
        if (!parser.peek().matches("IF")) {
            return false;
        }
        parser.read();
        parser.expect("EXISTS");
        return true;
    }

    public static String[] parseQualifiedName(Parser parser, SqlDialect dialect) throws Exception {
        String[] parts = new String[] {null, null, parser.read().text};
        while (parser.peek().matches(".")) {
            parser.read();
            parts[0] = parts[1];
            parts[1] = parts[2];
            parts[2] = parser.read().text;
        }
        return parts;
    }

    public static SqlQuery parseTableName(Parser parser, SqlDialect dialect) throws Exception {
        String[] name = parseQualifiedName(parser, dialect);
        return new SqlQuery(name[0], name[1], name[2]);
    }

    public static ObjectList parseColumnNames(Parser parser, ConnectionRequest request) throws Exception {
        ObjectList names = new ObjectList();
        names.add(new ColumnNode(parser.read().text));
        while (parser.peek().matches(",")) {
            parser.read();
            names.add(new ColumnNode(parser.read().text));
        }
        return names;
    }

    public static TableConstraint parseConstraint(Parser parser, ConnectionRequest request) throws Exception {
        Token token = parser.read();
        String kind = token.text.toUpperCase();
        if (token.matches("PRIMARY")) {
            parser.expect("KEY");
            kind = "PRIMARY KEY";
        } else if (!token.matches("UNIQUE") && !token.matches("CHECK")) {
            throw parser.error("Unrecognized constraint: " + token.text);
        }
        parser.expect("(");
        if (token.matches("CHECK")) {
            StringBuilder expression = new StringBuilder();
            for (int depth = 1; ; ) {
                Token t = parser.read();
                if (t.text.isEmpty() && !t.quoted) {
                    throw parser.error("Unterminated CHECK constraint.");
                }
                depth += t.matches("(") ? 1 : t.matches(")") ? -1 : 0;
                if (depth == 0) {
                    break;
                }
                expression.append(expression.length() > 0 ? " " : "").append(t.text);
            }
            return new TableConstraint(kind, null, expression.toString());
        }
        ObjectList columns = parseColumnNames(parser, request);
        parser.expect(")");
        return new TableConstraint(kind, columns, null);
    }

    public static void parseColumnDefinitions(Parser parser, ObjectList columns, SqlDialect dialect)
            throws Exception {
        parser.expect("(");
        do {
            columns.add(parseColumnDefinition(parser, dialect));
        } while (parser.read().matches(","));
    }

    public static ColumnDefinition parseColumnDefinition(Parser parser, SqlDialect dialect) throws Exception {
        ColumnDefinition column = new ColumnDefinition();
        column.name = parser.read().text;
        column.dataType = parser.read().text;
        if (parser.peek().matches("(")) {
            parser.read();
            column.length = parser.read().text;
            if (parser.peek().matches(",")) {
                parser.read();
                column.scale = parser.read().text;
            }
            parser.expect(")");
        }
        while (true) {
            Token t = parser.peek();
            if (t.matches("NOT")) {
                parser.read();
                parser.expect("NULL");
                column.nullable = false;
            } else if (t.matches("NULL")) {
                parser.read();
            } else if (t.matches("PRIMARY")) {
                parser.read();
                parser.expect("KEY");
                column.primaryKey = true;
            } else if (t.matches("AUTO_INCREMENT") || t.matches("AUTOINCREMENT") || t.matches("IDENTITY")) {
                parser.read();
                column.autoIncrement = "true";
            } else if (t.matches("DEFAULT")) {
                parser.read();
                column.defaultValue = parser.read().text;
            } else {
                return column;
            }
        }
    }
}
