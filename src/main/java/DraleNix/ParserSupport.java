package DraleNix;

final class ParserSupport {
    private ParserSupport() {
    }

    /**
     * Reads the arguments of EXEC name / CALL name(...): [@]param = value (named, @1 numbered) or value (positional, no
     * name), comma-separated; each becomes a field with a Constant value (text, number, NULL or an @p / ? marker).
     */
    static void parseBody(NamedFunction function, ExpressionParser parser) throws Exception {
        ObjectList<ColumnReference> args = new ObjectList<ColumnReference>();
        Token t = parser.nextToken();
        boolean paren = t.matches("(");
        if (paren) {
            t = parser.nextToken();
        }
        while (t != ExpressionParser.END && !t.matches(";") && !(paren && t.matches(")"))) {
            String name = null;
            if (!t.quoted && t.text.matches("@?[A-Za-z_#][\\w#$]*|@[0-9]+") && parser.peek().matches("=")) {
                name = t.text.startsWith("@") ? t.text.substring(1) : t.text;
                parser.nextToken();
                t = parser.nextToken();
            }
            args.add(new NamedFieldRef(name, value(function, t)));
            t = parser.nextToken();
            if (t.matches(",")) {
                t = parser.nextToken();
            }
        }
        function.setColumns(args);
    }

    private static Constant value(NamedFunction function, Token v) throws FormatException {
        if (v.quoted) {
            return new Constant(v.text, java.sql.Types.VARCHAR);
        } else if (v.matches("NULL")) {
            return new Constant(null, java.sql.Types.NULL);
        } else if (v.text.matches("-?[0-9]{1,9}")) {
            return new Constant(Integer.valueOf(v.text), java.sql.Types.INTEGER);
        } else if (v.text.matches("-?[0-9]*\\.?[0-9]+")) {
            return new Constant(new java.math.BigDecimal(v.text), java.sql.Types.DECIMAL);
        } else if (v.text.equals("?") || v.text.matches("@\\w+")) {
            return new Constant(v.text);
        }
        throw new FormatException("PARSE", "Expected a value in EXEC " + function.getName() + ", found '" + v.text + "'.");
    }
}
