package DraleNix;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the driver's SQL text into the statement tree: SELECT cols FROM table [WHERE ...] [ORDER BY ...]
 * [LIMIT n [OFFSET m]] into a TableSelect, EXEC[UTE] name [arg = value, ...] into a TableNode.
 */
public class SqlStatementParser {
    private final List<String[]> tokens = new ArrayList<String[]>();
    /** Where each token ends in the SQL text. */
    private final List<Integer> ends = new ArrayList<Integer>();
    private final String sql;
    private int pos;

    /** Token kinds: w word or name, q "quoted" name, s 'string', n number, p punctuation. */
    public SqlStatementParser(String sql) throws FormatException {
        this.sql = sql;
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
                ends.add(j + 1);
                i = j + 1;
            } else if (Character.isDigit(c) || (c == '-' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)) && !lastIsValue())) {
                int j = i + 1;
                while (j < sql.length() && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) {
                    j++;
                }
                tokens.add(new String[] {"n", sql.substring(i, j)});
                ends.add(j);
                i = j;
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '/') {
                int j = i + 1;
                while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || "_@#$/".indexOf(sql.charAt(j)) >= 0)) {
                    j++;
                }
                tokens.add(new String[] {"w", sql.substring(i, j)});
                ends.add(j);
                i = j;
            } else if ((c == '<' || c == '>' || c == '!') && i + 1 < sql.length() && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
                tokens.add(new String[] {"p", sql.substring(i, i + 2)});
                ends.add(i + 2);
                i += 2;
            } else {
                tokens.add(new String[] {"p", String.valueOf(c)});
                ends.add(i + 1);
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
        Node n = parseQuery();
        if (!(n instanceof TableSelect)) {
            throw new FormatException("SQL", "Expected a single SELECT.");
        }
        return (TableSelect) n;
    }

    /** SELECT ... [UNION [ALL] SELECT ...]... [;]; the ORDER BY and LIMIT / OFFSET of the last SELECT are the whole UNION's. */
    public Node parseQuery() throws FormatException {
        Node node = select();
        while (accept("UNION")) {
            boolean all = accept("ALL");
            TableSelect right = select();
            Constant limit = right.getRowLimit() > 0 ? new Constant(Long.valueOf(right.getRowLimit())) : null;
            Constant offset = right.getRowOffset() > 0 ? new Constant(Long.valueOf(right.getRowOffset())) : null;
            right.setRowLimit(0);
            right.setRowOffset(0);
            node = new UnionStatement(node, all, right, new ObjectList<RfcTableParam>(), limit, offset);
            ((UnionStatement) node).getOrderBy().addAll(right.getOrderBy());
            right.getOrderBy().clear();
            right.setExpressions(new ObjectList<Expression>(), false);
        }
        accept(";");
        if (pos < tokens.size()) {
            throw error("Unexpected text");
        }
        return node;
    }

    private final List<List<SqlQuery>> scopes = new ArrayList<List<SqlQuery>>();

    /** SELECT [DISTINCT] [TOP n] items [FROM t [alias] [[INNER|LEFT|CROSS] JOIN t [alias] [ON c]]...] [WHERE c] [GROUP BY e, ...] [ORDER BY e [ASC|DESC], ...] [LIMIT n [OFFSET m]] */
    private TableSelect select() throws FormatException {
        int start = pos;
        expect("SELECT");
        boolean distinct = accept("DISTINCT");
        int top = 0;
        if (accept("TOP")) {
            top = Integer.parseInt(peek()[1]);
            pos++;
        }
        int items = pos;
        int from = pos;
        for (int depth = 0; from < tokens.size(); from++) {
            String[] t = tokens.get(from);
            depth += t[0].equals("p") && t[1].equals("(") ? 1 : t[0].equals("p") && t[1].equals(")") ? -1 : 0;
            if (depth == 0 && t[0].equals("w") && t[1].matches("(?i)FROM|WHERE|GROUP|ORDER|LIMIT|UNION") || depth < 0) {
                break;
            }
        }
        List<SqlQuery> scope = new ArrayList<SqlQuery>();
        scopes.add(0, scope);
        SqlQuery table = null;
        pos = from;
        if (accept("FROM")) {
            table = tableRef();
            scope.add(table);
            while (isWord("JOIN") || isWord("INNER") || isWord("LEFT") || isWord("CROSS")) {
                String type = isWord("JOIN") ? "INNER" : peek()[1].toUpperCase();
                if (!accept("JOIN")) {
                    pos++;
                    accept("OUTER");
                    expect("JOIN");
                }
                SqlQuery joined = tableRef();
                scope.add(joined);
                table.addRelation(new QueryRelation(joined, type, accept("ON") ? orCondition() : null));
            }
        }
        int end = pos;
        pos = items;
        ObjectList<ColumnReference> columns = new ObjectList<ColumnReference>();
        do {
            columns.add(selectItem());
        } while (accept(","));
        if (pos != from) {
            throw error("Expected FROM");
        }
        pos = end;
        Condition where = null;
        if (accept("WHERE")) {
            where = orCondition();
        }
        TableSelect node = new TableSelect(table, columns, where, distinct);
        if (table != null) {
            table.setSelect(node);
        }
        node.setRowLimit(top);
        if (accept("GROUP")) {
            expect("BY");
            do {
                node.getGroupBy().add(operand());
            } while (accept(","));
        }
        if (accept("ORDER")) {
            expect("BY");
            ObjectList<Expression> order = new ObjectList<Expression>();
            do {
                Expression e = operand();
                String dir = accept("DESC") ? "DESC" : "ASC";
                accept("ASC");
                order.add(e);
                node.getOrderBy().add(new String[] {e instanceof ColumnReference ? ((ColumnReference) e).getName()
                        : e instanceof Constant && ((Constant) e).getValue() instanceof Long ? String.valueOf(((Constant) e).getValue()) : null, dir});
            } while (accept(","));
            node.setExpressions(order, false);
        }
        if (accept("LIMIT")) {
            node.setRowLimit(Integer.parseInt(number()));
            if (accept("OFFSET")) {
                node.setRowOffset(Integer.parseInt(number()));
            }
        }
        scopes.remove(0);
        node.setText(sql.substring(ends.get(start) - 6, ends.get(pos - 1)));
        return node;
    }

    private SqlQuery tableRef() throws FormatException {
        String name = name();
        String[] t = peek();
        String alias = name;
        if (accept("AS") || (t[0].equals("w") && !t[1].matches("(?i)WHERE|GROUP|ORDER|LIMIT|UNION|JOIN|INNER|LEFT|CROSS|ON")) || t[0].equals("q")) {
            alias = name();
        }
        return new SqlQuery(null, null, name, alias);
    }

    /** A column of the tables in scope: by its qualifier, else the only table. */
    private NamedFieldRef column(String qualifier, String name, String alias) {
        SqlQuery table = null;
        for (List<SqlQuery> scope : scopes) {
            for (SqlQuery q : scope) {
                if (qualifier != null ? qualifier.equalsIgnoreCase(q.getAlias()) || qualifier.equalsIgnoreCase(q.getName()) : scope.size() == 1) {
                    table = q;
                }
            }
            if (table != null || qualifier == null) {
                break;
            }
        }
        if (table == null && qualifier != null) {
            table = new SqlQuery(null, null, qualifier, qualifier);
        }
        return table == null ? new NamedFieldRef(name, alias) : new NamedFieldRef(table, name, alias);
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
        if ((peek()[0].equals("w") || peek()[0].equals("q")) && pos + 2 < tokens.size() && tokens.get(pos + 1)[1].equals(".")
                && tokens.get(pos + 2)[1].equals("*")) {
            String q = name();
            pos += 2;
            return new WildcardColumn(column(q, "*", null).getTable());
        }
        Expression e = operand();
        String alias = alias();
        if (e instanceof Locator) {
            Locator l = (Locator) e;
            return alias == null ? l : new Locator(l.getName(), alias, l.getChildren());
        }
        if (e instanceof NamedFieldRef && ((NamedFieldRef) e).getInner() == null) {
            NamedFieldRef f = (NamedFieldRef) e;
            return new NamedFieldRef(f.getTable(), f.getName(), alias == null ? f.getName() : alias);
        }
        String label = alias != null ? alias : e instanceof Constant ? String.valueOf(((Constant) e).getValue()) : "EXPR" + pos;
        return new NamedFieldRef(label, label, e);
    }

    private String alias() throws FormatException {
        if (accept("AS")) {
            return name();
        }
        String[] t = peek();
        if ((t[0].equals("w") && !t[1].matches("(?i)FROM|UNION|WHERE|GROUP|ORDER|LIMIT")) || t[0].equals("q")) {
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
        if (peek()[1].equals("(") && !(pos + 1 < tokens.size() && tokens.get(pos + 1)[1].equalsIgnoreCase("SELECT"))) {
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
            Expression list;
            if (isWord("SELECT")) {
                list = new SubQuery(select());
            } else {
                ObjectList<Expression> values = new ObjectList<Expression>();
                do {
                    values.add(operand());
                } while (accept(","));
                list = new ValueList(values);
            }
            expect(")");
            Condition c = new Comparison(left, ComparisonOperator.IN, list);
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
            case "w":
                if (t[0].equals("w") && t[1].equalsIgnoreCase("NULL")) {
                    return new Constant((Object) null);
                }
                if (t[0].equals("w") && t[1].equalsIgnoreCase("NOT")) {
                    return new ClientSelect.Unary(12, operand());
                }
                if (t[0].equals("w") && peek()[1].equals("(")) {
                    pos++;
                    ObjectList<Expression> args = new ObjectList<Expression>();
                    if (accept("*")) {
                        args.add(new WildcardColumn());
                    } else if (!peek()[1].equals(")")) {
                        do {
                            args.add(operand());
                        } while (accept(","));
                    }
                    expect(")");
                    return new Locator(t[1].toUpperCase(), null, args);
                }
                if (t[0].equals("w") && t[1].matches("(?i)_ROW_NUMBER_|LAST_QUARTER")) {
                    return new Locator(t[1].toUpperCase(), null, null);
                }
                if (accept(".")) {
                    return column(t[1], name(), null);
                }
                return column(null, t[1], null);
            case "p":
                if (t[1].equals("-") || t[1].equals("~")) {
                    return new ClientSelect.Unary(t[1].equals("-") ? 11 : 13, operand());
                }
                if (t[1].equals("(")) {
                    Expression e = isWord("SELECT") ? new SubQuery(select()) : operand();
                    expect(")");
                    return e;
                }
                // falls through
            default:
                pos--;
                throw error("Expected a value or column");
        }
    }
}
