package DraleNix;

/** Puts the source's result columns in place of a SELECT's '*'. */
public final class ResultRewriter {
    private ResultRewriter() {
    }

    public static Binding rewrite(Binding binding, Chunk result) throws Exception {
        if (result == null || binding.getQuery() == null || !binding.getQuery().needsRewrite()) {
            return binding;
        }
        Binding copy = (Binding) binding.clone();
        ObjectList<ColumnReference> columns = copy.getQuery().getColumns();
        ObjectList<ColumnReference> expanded = new ObjectList<ColumnReference>();
        for (ColumnReference c : columns) {
            if (c instanceof WildcardColumn) {
                for (FieldMetadata m : result.getMetadata()) {
                    expanded.add(new TableNode(m.getColumnLabel() != null ? m.getColumnLabel() : m.getColumnName(), copy.getQuery().getTable()));
                }
            } else {
                expanded.add(c);
            }
        }
        columns.clear();
        columns.addAll(expanded);
        return copy;
    }
}
