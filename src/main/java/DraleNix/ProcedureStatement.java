package DraleNix;

/** EXEC / CALL of a procedure: its name, and its positional arguments (a call) when it has them. */
public class ProcedureStatement extends ConnectionRequest {
    private final String name;
    private final Call call;

    public ProcedureStatement(String name, ObjectList<Constant> arguments) {
        this.name = name;
        this.call = arguments == null ? null : new Call(new SqlQuery(name), arguments);
    }

    /** Whether the SQL text is an EXEC[UTE] or CALL statement. */
    public static boolean isCall(String sql) {
        return CALL.matcher(sql).lookingAt();
    }

    private static final java.util.regex.Pattern CALL = java.util.regex.Pattern.compile(
            "\\s*\\{?\\s*(EXEC|EXECUTE|CALL)\\s+(\\[[^\\]]*\\]|[\\w.@#$]+)\\s*", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * EXEC name [@]a = v, ... (named arguments into parameters), EXEC name v1, v2 or CALL name(v1, v2) (positional
     * arguments, the call); values are quoted texts, numbers or NULL.
     */
    public static ProcedureStatement parse(String sql, ParameterList parameters) throws FormatException {
        java.util.regex.Matcher m = CALL.matcher(sql);
        if (!m.lookingAt()) {
            throw new FormatException("EXEC", "Not a procedure call: " + sql);
        }
        String name = m.group(2).startsWith("[") ? m.group(2).substring(1, m.group(2).length() - 1) : m.group(2);
        String rest = sql.substring(m.end()).trim().replaceAll("[;}\\s]+$", "");
        if (rest.startsWith("(") && rest.endsWith(")")) {
            rest = rest.substring(1, rest.length() - 1).trim();
        }
        ObjectList<Constant> positional = new ObjectList<Constant>();
        for (String arg : rest.isEmpty() ? new String[0] : rest.split(",(?=(?:[^']*'[^']*')*[^']*$)")) {
            java.util.regex.Matcher named = java.util.regex.Pattern.compile("\\s*@?([\\w#$]+)\\s*=\\s*(.*)", java.util.regex.Pattern.DOTALL)
                    .matcher(arg);
            if (named.matches()) {
                Constant value = literal(named.group(2).trim());
                parameters.add(new DataParameter(named.group(1), value.getDataType(), value.getValue()));
            } else {
                positional.add(literal(arg.trim()));
            }
        }
        return new ProcedureStatement(name, positional.isEmpty() ? null : positional);
    }

    private static Constant literal(String text) throws FormatException {
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return new Constant(text.substring(1, text.length() - 1).replace("''", "'"), java.sql.Types.VARCHAR);
        }
        if (text.equalsIgnoreCase("NULL")) {
            return new Constant(null, java.sql.Types.NULL);
        }
        try {
            return text.matches("-?\\d+") ? new Constant(Integer.valueOf(text), java.sql.Types.INTEGER)
                    : new Constant(new java.math.BigDecimal(text), java.sql.Types.DECIMAL);
        } catch (NumberFormatException ex) {
            throw new FormatException("EXEC", "Expected a value: " + text);
        }
    }

    /** Runs an EXEC / CALL through StoredProcedureStatement on the connection's data provider. */
    public static ResultCursor execute(ConnectionRef connection, String sql) throws Exception {
        StoredProcedureStatement task = new StoredProcedureStatement();
        task.connection = connection;
        task.statement = parse(sql, task.parameters);
        return task.run();
    }

    public String getName() { return name; }
    public Call getCall() { return call; }
    public SqlQuery getTarget() { return call == null ? null : call.getIdentifier(); }

    public static class Call {
        private final SqlQuery identifier;
        private final ObjectList<Constant> arguments;

        Call(SqlQuery identifier, ObjectList<Constant> arguments) {
            this.identifier = identifier;
            this.arguments = arguments;
        }

        public SqlQuery getIdentifier() { return identifier; }
        public ObjectList<Constant> getArguments() { return arguments; }
    }
}
