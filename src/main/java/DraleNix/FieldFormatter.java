package DraleNix;

import java.util.Hashtable;

public final class FieldFormatter {
    private FieldFormatter() {
    }

    public static Hashtable parseFields(String text) {
        Hashtable<String, String> fields = new Hashtable<String, String>();
        for (String part : StringUtil.split(text, true, ';')) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return fields;
    }

    /** The definition of a table as the connection lists it (its type in other:tabletype); null when not found unless required. */
    public static ColumnInfo2 getDefinition(ConnectionHost connection, String catalog, String schema, String table, boolean ignoreCase,
            boolean required) throws Exception {
        ColumnInfo2[] tables = connection.getColumns(catalog, schema, table);
        for (int i = 0; tables != null && i < tables.length; i++) {
            if (ignoreCase ? table.equalsIgnoreCase(tables[i].getName()) : table.equals(tables[i].getName())) {
                return tables[i];
            }
        }
        if (required) {
            throw new ApiException("FieldFormatter", "The table '" + table + "' was not found.");
        }
        return null;
    }
}
