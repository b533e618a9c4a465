package DraleNix;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the driver's SQL text into the statement tree: SELECT cols FROM table [WHERE ...] [ORDER BY ...]
 * [LIMIT n [OFFSET m]] into a TableSelect, EXEC[UTE] name [arg = value, ...] into a TableNode.
 */
public class SqlStatementParser {
    private final List<String[]> tokens = new ArrayList<String[]>();
    private int pos;

    /** Token kinds: w word or name, q "quoted" name, s 'string', n number, p punctuation. */
    public SqlStatementParser(String sql) throws FormatException {
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"' || c == '[' || c == '`') {
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                int j = i + 1;
                for (; ; j++) {
                    if (j >= sql.length()) {
                        throw new FormatException("SQL", "Unterminated quoted text at position " + i + ".");
                    }
                    if (sql.charAt(j) == close) {
                        if (j + 1 < sql.length() && sql.charAt(j + 1) == close) {
                            sb.append(close);
                            j++;
                            continue;
                        }
                        break;
                    }
                    sb.append(sql.charAt(j));
                }
                tokens.add(new String[] {c == '\'' ? "s" : "q", sb.toString()});
                i = j + 1;
            } else if (Character.isDigit(c) || (c == '-' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)) && !lastIsValue())) {
                int j = i + 1;
                while (j < sql.length() && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) {
                    j++;
                }
                tokens.add(new String[] {"n", sql.substring(i, j)});
                i = j;
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '/') {
                int j = i + 1;
                while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || "_@#$/".indexOf(sql.charAt(j)) >= 0)) {
                    j++;
                }
                tokens.add(new String[] {"w", sql.substring(i, j)});
                i = j;
            } else if ((c == '<' || c == '>' || c == '!') && i + 1 < sql.length() && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
                tokens.add(new String[] {"p", sql.substring(i, i + 2)});
                i += 2;
            } else {
                tokens.add(new String[] {"p", String.valueOf(c)});
                i++;
            }
        }
    }

    private boolean lastIsValue() {
        if (tokens.isEmpty()) {
            return false;
        }
        String[] t = tokens.get(tokens.size() - 1);
        return !t[0].equals("p") || t[1].equals(")");
    }

    private String[] peek() {
        return pos < tokens.size() ? tokens.get(pos) : new String[] {"", ""};
    }

    private boolean isWord(String word) {
        String[] t = peek();
        return t[0].equals("w") && t[1].equalsIgnoreCase(word);
    }

    private boolean accept(String text) {
        String[] t = peek();
        if ((t[0].equals("w") || t[0].equals("p")) && t[1].equalsIgnoreCase(text)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String text) throws FormatException {
        if (!accept(text)) {
            throw error("Expected " + text);
        }
    }

    private FormatException error(String what) {
        String[] t = peek();
        return new FormatException("SQL", what + (t[1].isEmpty() ? " at the end of the statement." : " near '" + t[1] + "'."));
    }

    private String name() throws FormatException {
        String[] t = peek();
        if (!t[0].equals("w") && !t[0].equals("q")) {
            throw error("Expected a name");
        }
        pos++;
        return t[1];
    }

    /** Whether the SQL text is an EXEC / EXECUTE statement. */
    public boolean isExec() {
        return isWord("EXEC") || isWord("EXECUTE");
    }

    public TableSelect parseSelect() throws FormatException {
        expect("SELECT");
        int top = 0;
        if (accept("TOP")) {
            top = Integer.parseInt(peek()[1]);
            pos++;
        }
        ObjectList<ColumnReference> columns = new ObjectList<ColumnReference>();
        do {
            columns.add(selectItem());
        } while (accept(","));
        expect("FROM");
        SqlQuery table = new SqlQuery(name());
        Condition where = null;
        if (accept("WHERE")) {
            where = orCondition();
        }
        TableSelect node = new TableSelect(table, columns, where);
        node.setTotalRows(top);
        if (accept("ORDER")) {
            expect("BY");
            do {
                String col = name();
                String dir = accept("DESC") ? "DESC" : "ASC";
                accept("ASC");
                node.getOrderBy().add(new String[] {col, dir});
            } while (accept(","));
        }
        if (accept("LIMIT")) {
            node.setTotalRows(Integer.parseInt(number()));
            if (accept("OFFSET")) {
                node.setMaxRows(Integer.parseInt(number()));
            }
        }
        accept(";");
        if (pos < tokens.size()) {
            throw error("Unexpected text");
        }
        return node;
    }

    private String number() throws FormatException {
        String[] t = peek();
        if (!t[0].equals("n")) {
            throw error("Expected a number");
        }
        pos++;
        return t[1];
    }

    private ColumnReference selectItem() throws FormatException {
        if (accept("*")) {
            return new WildcardColumn();
        }
        String name = name();
        ColumnReference col;
        if (accept("(")) {
            ObjectList<Expression> args = new ObjectList<Expression>();
            if (accept("*")) {
                args.add(new WildcardColumn());
            } else if (!peek()[1].equals(")")) {
                do {
                    args.add(operand());
                } while (accept(","));
            }
            expect(")");
            col = new Locator(name, alias(), args);
        } else {
            String alias = alias();
            col = new NamedFieldRef(name, alias == null ? name : alias);
        }
        return col;
    }

    private String alias() throws FormatException {
        if (accept("AS")) {
            return name();
        }
        String[] t = peek();
        if ((t[0].equals("w") && !isWord("FROM")) || t[0].equals("q")) {
            pos++;
            return t[1];
        }
        return null;
    }

    private Condition orCondition() throws FormatException {
        Condition left = andCondition();
        while (accept("OR")) {
            left = new CompositeCondition(left, LogicalOperator.Or, andCondition());
        }
        return left;
    }

    private Condition andCondition() throws FormatException {
        Condition left = notCondition();
        while (accept("AND")) {
            left = new CompositeCondition(left, LogicalOperator.And, notCondition());
        }
        return left;
    }

    private Condition notCondition() throws FormatException {
        if (accept("NOT")) {
            return new NegatedCondition(notCondition());
        }
        if (peek()[1].equals("(")) {
            int save = pos;
            pos++;
            try {
                Condition c = orCondition();
                expect(")");
                return c;
            } catch (FormatException ex) {
                pos = save;
            }
        }
        Expression left = operand();
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            return new Comparison(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new Constant((Object) null));
        }
        boolean not = accept("NOT");
        if (accept("LIKE")) {
            Condition c = new Comparison(left, ComparisonOperator.LIKE, operand());
            return not ? new NegatedCondition(c) : c;
        }
        if (accept("IN")) {
            expect("(");
            ObjectList<Expression> values = new ObjectList<Expression>();
            do {
                values.add(operand());
            } while (accept(","));
            expect(")");
            Condition c = new Comparison(left, ComparisonOperator.IN, new ValueList(values));
            return not ? new NegatedCondition(c) : c;
        }
        if (not) {
            throw error("Expected LIKE or IN");
        }
        String op = peek()[1];
        pos++;
        ComparisonOperator cop;
        switch (op) {
            case "=": cop = ComparisonOperator.EQUAL; break;
            case "<>": case "!=": cop = ComparisonOperator.NOT_EQUAL; break;
            case ">": cop = ComparisonOperator.BIGGER; break;
            case ">=": cop = ComparisonOperator.BIGGER_EQUAL; break;
            case "<": cop = ComparisonOperator.SMALLER; break;
            case "<=": cop = ComparisonOperator.SMALLER_EQUAL; break;
            default:
                pos--;
                throw error("Expected a comparison");
        }
        return new Comparison(left, cop, operand());
    }

    private Expression operand() throws FormatException {
        String[] t = peek();
        pos++;
        switch (t[0]) {
            case "s":
                return new Constant(t[1]);
            case "n":
                return new Constant(t[1].contains(".") ? (Object) new java.math.BigDecimal(t[1]) : (Object) Long.valueOf(t[1]));
            case "q":
                return new NamedFieldRef(t[1]);
            case "w":
                return t[1].equalsIgnoreCase("NULL") ? new Constant((Object) null) : new NamedFieldRef(t[1]);
            default:
                pos--;
                throw error("Expected a value or column");
        }
    }

    /** EXEC name [arg = value, ...]: the procedure's TableNode with one child per argument. */
    public TableNode parseExec() throws FormatException {
        if (!accept("EXEC")) {
            expect("EXECUTE");
        }
        String name = name();
        TableNode exec = new TableNode(name, new SqlQuery(name));
        if (pos < tokens.size() && !peek()[1].equals(";")) {
            do {
                String arg = name();
                if (arg.startsWith("@")) {
                    arg = arg.substring(1);
                }
                expect("=");
                TableNode child = new TableNode(arg, null);
                child.setInner(operand());
                exec.getChildren().add(child);
            } while (accept(","));
        }
        accept(";");
        if (pos < tokens.size()) {
            throw error("Unexpected text");
        }
        return exec;
    }
}
