package DraleNix;

/** A SELECT whose columns are the fields the source returns for its table. */
public class FieldListQuery extends Node {
    public FieldListQuery(SqlQuery table) {
        super(table, new ObjectList());
    }
}
