package DraleNix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The tables and columns of the schema the remoting server serves, read through the driver's connection. */
class DriverSchemaMetadata implements SchemaMetadata {
    private final Connection connection;

    DriverSchemaMetadata(Connection connection) {
        this.connection = connection;
    }

    @Override
    public TableDescriptor[] getTables(String catalog, String schema) throws Exception {
        List<TableDescriptor> tables = new ArrayList<TableDescriptor>();
        DatabaseMetaData md = connection.getMetaData();
        try (ResultSet rs = md.getTables(null, null, "%", null)) {
            while (rs.next()) {
                tables.add(new TableDescriptor(catalog, schema, rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"), null,
                        rs.getString("REMARKS"), false, null));
            }
        }
        return tables.toArray(new TableDescriptor[0]);
    }

    /** The columns of a table, as the driver describes the result of a one-row SELECT on it; its primary key marks the keys. */
    @Override
    public FieldMetadata[] getColumns(String catalog, String schema, String table) throws Exception {
        synchronized (connection) {
            try (Statement st = connection.createStatement();
                    ResultSet rs = st.executeQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\" LIMIT 1")) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> keys = new ArrayList<String>();
                try (ResultSet pk = connection.getMetaData().getPrimaryKeys(null, null, table)) {
                    while (pk.next()) {
                        keys.add(pk.getString("COLUMN_NAME"));
                    }
                }
                FieldMetadata[] columns = new FieldMetadata[md.getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = new FieldMetadata(schema, table, table, md.getColumnName(i + 1), md.getColumnLabel(i + 1),
                            md.getColumnType(i + 1), md.getPrecision(i + 1));
                    columns[i].key = keys.contains(md.getColumnName(i + 1));
                }
                return columns;
            }
        }
    }
}
