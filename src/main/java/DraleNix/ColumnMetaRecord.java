package DraleNix;

import java.util.List;

/** Column metadata built by the engine for a computed column. */
public class ColumnMetaRecord extends FieldMetadata {
    public ColumnMetaRecord(int ordinal, String catalog, String schema, String table, String tableLabel, String name,
            String label, int dataType, int subType, int length, int precision, int scale, boolean computed,
            boolean unique, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
            String description, String defaultValue, List<String> properties) {
        super(ordinal, catalog, schema, table, tableLabel, name, label, dataType, subType, length, precision, scale,
                computed, unique, hidden, nullable, readOnly, key, autoIncrement, description, defaultValue, properties);
    }

    /** A copy of a column's metadata under another label. */
    public static ColumnMetaRecord of(FieldMetadata m, String label) {
        return new ColumnMetaRecord(m.getOrdinal(), m.getCatalog(), m.getSchema(), m.getTableName(), m.getTableLabel(), m.getColumnName(),
                label, m.getDataType(), 0, m.getColumnSize(), m.getPrecision(), m.getScale(), m.isComputed(), m.isUnique(), m.isHidden(),
                m.isNullable(), m.isReadOnly(), m.isPrimaryKey(), m.isAutoIncrement(), m.getDescription(), m.getDefaultValue(), null);
    }

    public String getBaseColumnName() { return getColumnName(); }
    public int getJavaType() { return getDataType(); }
    public int getSize() { return getColumnSize(); }
    public int getNullable() { return isNullable() ? java.sql.ResultSetMetaData.columnNullable : java.sql.ResultSetMetaData.columnNoNulls; }
    public String getRemarks() { return getDescription(); }
    public int getMinScale() { return 0; }
}
