package DraleNix;

final class ParserSupport {
    private ParserSupport() {
    }

    /** Reads the arguments of EXEC name: [@]param = value, ... ; each becomes a named field with a Constant value. */
    static void parseBody(NamedFunction function, ExpressionParser parser) throws Exception {
        ObjectList<ColumnReference> args = new ObjectList<ColumnReference>();
        Token t = parser.nextToken();
        while (t != ExpressionParser.END && !t.matches(";")) {
            String name = t.text.startsWith("@") ? t.text.substring(1) : t.text;
            if (t.quoted || !Character.isLetter(name.isEmpty() ? '0' : name.charAt(0)) || !parser.nextToken().matches("=")) {
                throw new FormatException("PARSE", "Expected name = value after EXEC " + function.getName() + ", found '" + t.text + "'.");
            }
            Token v = parser.nextToken();
            Object value = !v.quoted && v.text.matches("-?[0-9.]+") ? (Object) new java.math.BigDecimal(v.text) : v.matches("NULL") ? null : v.text;
            args.add(new NamedFieldRef(name, new Constant(value)));
            t = parser.nextToken();
            if (t.matches(",")) {
                t = parser.nextToken();
            }
        }
        function.setColumns(args);
    }
}
