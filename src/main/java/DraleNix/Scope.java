package DraleNix;

/** Where an expression of a result column is evaluated: the enclosing function or the query. */
public interface Scope {
    Scope getParentScope();
}
