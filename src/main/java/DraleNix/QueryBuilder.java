package DraleNix;

public class QueryBuilder extends SqlBuilder {
    public QueryBuilder(CommandFactory factory) {
        super(factory);
    }

    public void setValues(ObjectList values) {
        setColumns(values);
    }
}
