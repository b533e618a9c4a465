package DraleNix;

/** The row iterator of a paged EXEC, kept in the query's state store ("iterator"). */
public class IteratorHolder {
    public RecordIterator iterator;
}
