package DraleNix;

/** A row source over a literal; subclasses compute from the row instead. */
public abstract class RowSourceBase implements ExprHandler {
    protected final LiteralNode literal;
    protected final Scope scope;
    protected final Object param;
    protected Row current;

    protected RowSourceBase(LiteralNode literal, Scope scope, Object param) {
        this.literal = literal;
        this.scope = scope;
        this.param = param;
    }

    protected RowSourceBase(RowSourceBase source) {
        this(source.literal, source.scope, source.param);
    }

    /** Gives the row the next evaluate is for. */
    public void fetchRow(Row row) throws Exception {
        current = row;
    }

    @Override
    public Value evaluate(RowContext context) throws Exception {
        return new Value(literal.getValue(), java.sql.Types.NULL);
    }

    /** A copy for another pass over the rows. */
    protected abstract RowSourceBase copy() throws Exception;
}
