package DraleNix;

/** EXEC / CALL of a procedure: its name, and its positional arguments (a call) when it has them. */
public class ProcedureStatement extends ConnectionRequest {
    private final String name;
    private final Call call;

    public ProcedureStatement(String name, ObjectList<Constant> arguments) {
        this.name = name;
        this.call = arguments == null ? null : new Call(new SqlQuery(name), arguments);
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
