package DraleNix;

/** Builds a field reference that reads a resolved select-list item. */
public class FieldRefBuilder {
    private ColumnReference column;
    private SqlQuery query;
    private String name;

    public FieldRefBuilder column(ColumnReference column) {
        this.column = column;
        return this;
    }

    public FieldRefBuilder query(SqlQuery query) {
        this.query = query;
        return this;
    }

    public FieldRefBuilder name(String name) {
        this.name = name;
        return this;
    }

    public Expression build() {
        return new NamedFieldRef(query, name != null ? name : column.getName(), column.getAlias(), column, name != null);
    }
}
