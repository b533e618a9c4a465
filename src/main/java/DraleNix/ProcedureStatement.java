package DraleNix;

/** EXEC / CALL of a procedure: its name, and its positional arguments (a call) when it has them. */
public class ProcedureStatement extends NamedFunction {
    private final Call call;

    public ProcedureStatement(String name, ObjectList<Constant> arguments) {
        super(name, null);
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
     * arguments, the call), as NamedFunction parses them.
     */
    public static ProcedureStatement parse(String sql, ParameterList parameters) throws Exception {
        NamedFunction exec = new NamedFunction(new ExpressionParser(sql.trim().replaceAll("^\\{|\\}$", "")), null);
        ObjectList<Constant> positional = new ObjectList<Constant>();
        for (ColumnReference arg : exec.getColumns()) {
            Constant value = (Constant) arg.getInner();
            if (arg.getName() == null) {
                positional.add(value);
            } else {
                parameters.add(new DataParameter(arg.getName(), value.getDataType(), value.getValue()));
            }
        }
        return new ProcedureStatement(exec.getName(), positional.isEmpty() ? null : positional);
    }

    /** Runs an EXEC / CALL through StoredProcedureStatement on the connection's data provider. */
    public static ResultCursor execute(ConnectionRef connection, String sql) throws Exception {
        StoredProcedureStatement task = new StoredProcedureStatement();
        task.connection = connection;
        task.statement = parse(sql, task.parameters);
        return task.run();
    }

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
