package DraleNix;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

/** A system table (sys_...) answered by the driver: its columns, and its rows for the conditions of a query. */
public abstract class BaseMetadataTable {
    protected final String name;
    protected int columnCount;
    protected ExtraColumn[] extras;
    protected ColumnMeta[] columns;
    protected String[] columnNames;

    protected BaseMetadataTable(String name) {
        this.name = name;
    }

    public abstract List<OutputSink> readRows(DataProvider results, Node conditions, ParamContext context) throws Exception;

    public ColumnMeta[] getColumns() {
        return columns;
    }

    protected ColumnMeta createColumn(int ordinal, String column, int size) {
        return column(ordinal, column, Types.VARCHAR, size, false);
    }

    protected ColumnMeta createColumn(int ordinal, String column) {
        return column(ordinal, column, Types.INTEGER, 10, false);
    }

    /** A pseudo column: an input of the query, not a value of the rows. */
    protected ColumnMeta createColumn(int ordinal, String column, boolean pseudo) {
        return column(ordinal, column, Types.BOOLEAN, 1, pseudo);
    }

    protected ColumnMeta createFlagColumn(int ordinal, String column) {
        return column(ordinal, column, Types.BOOLEAN, 1, false);
    }

    private ColumnMeta column(int ordinal, String column, int type, int size, boolean pseudo) {
        return new ColumnMeta(ordinal, null, null, name, column, type, 0, size, size, 0, false, false, pseudo, true, true, false, false,
                null, null, java.util.Arrays.asList("IsPseudoColumn", String.valueOf(pseudo)));
    }

    protected void finishSetup() {
        for (int i = 0; i < extras.length; i++) {
            columns[columnCount + i] = createColumn(columnCount + i, extras[i].name, 2000);
        }
        columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columnNames[i] = columns[i].getName();
        }
    }

    protected void fillExtras(Vector row, ViewInfo info) {
        for (int i = 0; i < extras.length; i++) {
            row.set(columnCount + i, info.getAttribute(extras[i].name));
        }
    }

    /** The ODBC type code of a JDBC type (they differ for booleans, national and large types). */
    protected int toOdbcTypeCode(int jdbcType) {
        switch (jdbcType) {
            case Types.BOOLEAN: return Types.BIT;
            case Types.NCHAR: return -8;
            case Types.LONGNVARCHAR: case Types.NCLOB: return -10;
            case Types.CLOB: return Types.LONGVARCHAR;
            case Types.BLOB: return Types.LONGVARBINARY;
            default: return jdbcType;
        }
    }

    /** The value a column = value condition (in an AND chain of the WHERE) gives the column, or null. */
    protected String getStringValue(Node conditions, String column, ParamContext context) {
        Comparison c = find(conditions == null ? null : conditions.getWhere(), column, ComparisonOperator.EQUAL);
        return c == null ? null : value(c, context);
    }

    protected ColumnFilter getFilter(Node conditions, String column, ParamContext context) {
        ColumnFilter filter = new ColumnFilter();
        Expression where = conditions == null ? null : conditions.getWhere();
        Comparison like = find(where, column, ComparisonOperator.LIKE);
        filter.pattern = like == null ? null : value(like, context);
        filter.exactName = getStringValue(conditions, column, context);
        return filter;
    }

    private static Comparison find(Expression where, String column, ComparisonOperator op) {
        if (where instanceof AndCondition && ((AndCondition) where).getOperator() == LogicalOperator.And) {
            Comparison c = find(((AndCondition) where).getLeft(), column, op);
            return c != null ? c : find(((AndCondition) where).getRight(), column, op);
        }
        if (where instanceof Comparison && ((Comparison) where).getOperator() == op && ((Comparison) where).getLeft() instanceof NamedFieldRef
                && column.equalsIgnoreCase(((NamedFieldRef) ((Comparison) where).getLeft()).getName())) {
            return (Comparison) where;
        }
        return null;
    }

    private static String value(Comparison c, ParamContext context) {
        Expression right = c.getRight();
        if (right instanceof Constant) {
            return ((Constant) right).getValue("");
        }
        return null;
    }
}
