package DraleNix;

import java.math.BigDecimal;
import java.sql.Types;

/** Computes the select-list columns of a statement over the rows of a source. */
public class RowEvaluator {
    /** The source column a select-list column reads, or -1 when it is computed on the client. */
    public int indexOf(FieldMetadata[] source, ColumnReference column, boolean byAlias) {
        String alias = byAlias ? column.getAlias() : null;
        String fullName = column.getName() == null ? "" : column.getName().trim();
        String[] as = fullName.split("(?i)\\s+AS\\s+");
        String last = as[0].substring(as[0].lastIndexOf('.') + 1).replaceAll("^[\\[\"`]|[\\]\"`]$", "");
        for (String name : new String[] {alias, column.getName(), as.length == 2 ? as[1] : null, last}) {
            for (int i = 0; name != null && i < source.length; i++) {
                if (name.equalsIgnoreCase(source[i].getColumnLabel()) || name.equalsIgnoreCase(source[i].getColumnName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public FieldMetadata describe(FieldMetadata[] source, int index, ColumnReference column) throws Exception {
        String label = column.getAlias() != null ? column.getAlias() : column.getName();
        if (index >= 0) {
            return ColumnMetaRecord.of(source[index], column.getAlias() != null ? label : source[index].getColumnLabel());
        }
        if (!ColumnChecks.isTableIndependent(column)) {
            throw UnsupportedException.create("Core", "Unable to find the column '" + column.getName() + "'.");
        }
        Object value = ColumnChecks.valueOf(column);
        int type = value instanceof Long ? Types.BIGINT : value instanceof BigDecimal ? Types.DECIMAL : Types.VARCHAR;
        return new FieldMetadata(null, null, null, label, label, type, value == null ? 0 : value.toString().length());
    }

    public Object evaluate(Chunk row, int index, ColumnReference column) throws Exception {
        return index >= 0 ? row.getValueAt(index) : ColumnChecks.valueOf(column);
    }
}
