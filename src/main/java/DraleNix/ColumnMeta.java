package DraleNix;

import java.util.List;

public class ColumnMeta extends FieldMetadata {
    public ColumnMeta(int ordinal, String catalog, String schema, String table, String name, int dataType, int subType,
            int length, int precision, int scale, boolean computed, boolean unique, boolean hidden, boolean nullable,
            boolean readOnly, boolean key, boolean autoIncrement, String description, String defaultValue,
            List<String> properties) {
        super(ordinal, catalog, schema, table, name, dataType, subType, length, precision, scale, computed, unique,
                hidden, nullable, readOnly, key, autoIncrement, description, defaultValue, properties);
    }

    public ColumnMeta(String qualifier, String table, String tableLabel, String name, String label, int dataType,
            int length) {
        super(qualifier, table, tableLabel, name, label, dataType, length);
    }

    protected ColumnMeta(int ordinal, String catalog, String schema, String table, String tableLabel, String name,
            String label, int dataType, int subType, int length, int precision, int scale, boolean computed,
            boolean unique, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
            String description, String defaultValue, List<String> properties) {
        super(ordinal, catalog, schema, table, tableLabel, name, label, dataType, subType, length, precision, scale,
                computed, unique, hidden, nullable, readOnly, key, autoIncrement, description, defaultValue, properties);
    }

    public String getOption(String key) {
        return getAttribute(key);
    }
}
