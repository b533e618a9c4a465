package DraleNix;

/** The row window of a result: LIMIT and OFFSET (-1 when not given). */
public class ResultSettings {
    private int limit = -1;
    private int offset = -1;

    public void setLimit(Expression e) {
        limit = toInt(e);
    }

    public void setOffset(Expression e) {
        offset = toInt(e);
    }

    private static int toInt(Expression e) {
        return e instanceof Constant && ((Constant) e).getValue() != null ? Integer.parseInt(((Constant) e).getValue().toString().trim()) : -1;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
