package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** The result columns of an analyzed statement, resolved once (e.g. for a derived table or a subquery column). */
public class SinkHelper {
    private final StatementAnalyzer analyzer;
    private List<FieldMetadata> columns;
    private final List<ColumnReference> refs = new ArrayList<ColumnReference>();

    public SinkHelper(StatementAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public List<FieldMetadata> getColumns() throws Exception {
        if (columns == null) {
            List<FieldMetadata> found = new ArrayList<FieldMetadata>();
            ColumnVisitor collect = new ColumnVisitor() {
                public void visit(SinkHelper h, SqlQuery t, ColumnReference c, FieldMetadata m) {
                    String label = c.getAlias() != null && !(c instanceof WildcardColumn) ? c.getAlias() : m.getColumnLabel();
                    found.add(ColumnMetaRecord.of(m, label));
                    refs.add(c);
                }

                public void visit(SinkHelper h, SqlQuery t, ColumnReference c, FormatException e, boolean[] handled) {
                }
            };
            for (Object c : analyzer.getStatement().getTableNodes()) {
                analyzer.analyzeColumn((ColumnReference) c, collect);
            }
            columns = found;
        }
        return columns;
    }

    /** The resolved column of a table column (e.g. an aggregate's argument), else of a select-list reference, by identity, else by label. */
    public FieldMetadata lookupColumn(ColumnReference col) throws Exception {
        if (col instanceof NamedFieldRef && col.getInner() == null && !refs.contains(col)) {
            final FieldMetadata[] found = new FieldMetadata[1];
            analyzer.analyzeColumn(col, new ColumnVisitor() {
                public void visit(SinkHelper h, SqlQuery t, ColumnReference c, FieldMetadata m) {
                    found[0] = m;
                }

                public void visit(SinkHelper h, SqlQuery t, ColumnReference c, FormatException e, boolean[] handled) {
                    handled[0] = true;
                }
            });
            if (found[0] != null) {
                return found[0];
            }
        }
        List<FieldMetadata> cols = getColumns();
        for (int i = 0; i < cols.size(); i++) {
            if (refs.get(i) == col) {
                return cols.get(i);
            }
        }
        for (FieldMetadata m : cols) {
            if (col.matches(m.getColumnLabel()) || StringUtil.equalsIgnoreCase(col.getAlias(), m.getColumnLabel())) {
                return m;
            }
        }
        return null;
    }
}
