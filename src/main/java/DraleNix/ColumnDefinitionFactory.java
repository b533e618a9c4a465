package DraleNix;

import java.sql.Types;

public final class ColumnDefinitionFactory {
    private ColumnDefinitionFactory() {
    }

    public static ColumnDefinition fromMeta(FieldMetadata column) {
        ColumnDefinition def = new ColumnDefinition();
        def.name = column.getColumnLabel() != null ? column.getColumnLabel() : column.getColumnName();
        int type = column.getDataType();
        def.dataType = SqlTypes.getTypeName(type == Types.BOOLEAN ? Types.BIT : type);
        if (type == Types.VARCHAR || type == Types.CHAR || type == Types.BINARY || type == Types.VARBINARY) {
            def.length = String.valueOf(column.getColumnSize());
        } else if (type == Types.DECIMAL || type == Types.NUMERIC) {
            def.length = String.valueOf(column.getPrecision());
            def.scale = String.valueOf(column.getScale());
        }
        def.autoIncrement = column.isAutoIncrement() ? "true" : null;
        def.primaryKey = column.isPrimaryKey();
        def.nullable = column.isNullable();
        return def;
    }
}
