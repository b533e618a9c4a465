package DraleNix;

/** A JOIN of a SELECT. */
public interface JoinClause {
    SqlQuery getQuery();
}
