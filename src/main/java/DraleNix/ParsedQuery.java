package DraleNix;

/** A parsed statement handed to the push-down analysis. */
public class ParsedQuery {
    private final QueryInfo info;

    public ParsedQuery(QueryInfo info) {
        this.info = info;
    }

    public QueryInfo getInfo() {
        return info;
    }
}
