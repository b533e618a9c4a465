package DraleNix;

import java.util.List;

public class ColumnDescriptor extends ColumnMeta {
    public ColumnDescriptor(int ordinal, String catalog, String schema, String table, String tableLabel, String name,
            String label, int dataType, int subType, int length, int precision, int scale, boolean computed,
            boolean unique, boolean hidden, boolean nullable, boolean readOnly, boolean key, boolean autoIncrement,
            String description, String defaultValue, List<String> properties) {
        super(ordinal, catalog, schema, table, tableLabel, name, label, dataType, subType, length, precision, scale,
                computed, unique, hidden, nullable, readOnly, key, autoIncrement, description, defaultValue, properties);
    }
}
