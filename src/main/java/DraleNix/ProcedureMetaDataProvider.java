/*
 * Builds one metadata row for each parameter, table and table column of the function module named
 * by the procedurename parameter; each row's fields are set on the ApiContext, followed by addRow.
 * fillMetadata parses the routine through RoutineInfoLoader and then emits rows in a fixed order:
 * import parameters as IN, a ReturnTables pseudo-parameter, tables not tied to any parameter as
 * IN, scalar export parameters as RESULT_COLUMN, columns of export tables, and finally columns of
 * the untied tables. Any table index seen on an import or export parameter goes into seenIndexes,
 * which keeps it out of the untied-table loops. The reader holds a current table index, so
 * setCurrentTableIndex must be called before reading a table's name or columns.
 */
package DraleNix;

import java.util.Hashtable;
import java.util.Vector;

public class ProcedureMetaDataProvider extends DbHelper implements MetaDataSource {

    public static final String RETURN_TABLES = "ReturnTables";

    private String catalog = null;
    private String schema = null;

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void execute(ApiContext context) throws ApiException {
        this.fillMetadata(context);
    }

    public void fillMetadata(ApiContext context) throws ApiException {

        this.init(context);

        // Catalog and schema are read once and copied into every row.
        this.catalog = this.connection.getCatalog();
        this.schema = this.connection.getSchema();

        // The upper-cased name becomes the ProcedureName of every row and is recorded on the
        // logger.
        String bapiName = context.getParameter("procedurename").toUpperCase();
        logger.setProperty("Function", bapiName);
        logger.setProperty("usesapclient", "true");
        RoutineInfoLoader loader = new RoutineInfoLoader();
        ((ProcedureParser)context).parseRoutine(loader, logger);

        // A hash table that remembers which table indexes have already been output for in and out params.
        // The keys in the hash table are the table indexes.
        Hashtable seenIndexes = new Hashtable();
        SapRfcConnection reader = loader.getReader();

        Vector importParams = reader.getImportParams();

        for(int i = 0; i < importParams.size(); i++) {
            BapiParameter param = (BapiParameter)importParams.get(i);

            // Tables referenced by import parameters are only marked as seen and are not added to
            // tableEntries, so neither column loop below emits their columns.
            if (param.getTableIndex() > -1) {
                seenIndexes.put(param.getTableIndex(), param.getTableIndex());
            }

            writeColumnRow(context, bapiName, param.getName(), this.dataTypeName(param.getType()), param.getLength() + "",
                "The input parameter " + param.getName() + ".", "IN", "", catalog, schema);
        }

        Vector tableEntries = new Vector();
        Vector exportParams = reader.getExportParams();

        for (int i = 0; i < exportParams.size(); i++) {
            BapiParameter param = (BapiParameter)exportParams.get(i);

            if (param.getTableIndex() > -1) {
                seenIndexes.put(param.getTableIndex(), param.getTableIndex());
                // Export table parameters keep their own name, so their columns are later prefixed
                // with it rather than with the reader's table name.
                tableEntries.add(new TableEntry(param.getName(), param.getTableIndex()));
            }
        }

        writeColumnRow(context, bapiName, RETURN_TABLES, "string", "",
            "A comma separated list that specifies which tables in the Function Module should be output. If not specified, all returned tables will be output.",
            "IN", "", catalog, schema);

        // Hashtable keys are autoboxed Integers, so containsKey(i) matches the table indexes put
        // above.
        for (int i = 0; i < reader.getTableCount(); i++) {
            // The table was output above with its parameter, so continue.
            if (seenIndexes.containsKey(i)) continue;

            reader.setCurrentTableIndex(i);
            writeColumnRow(context, bapiName, reader.getCurrentTableName(), "string", "",
                "The table " + reader.getCurrentTableName() + ".", "IN", "", catalog, schema);
        }

        // Now output all scalar output parameters.
        for (int i = 0; i < exportParams.size(); i++) {
            BapiParameter param = (BapiParameter)exportParams.get(i);

            // Table-bound export parameters are handled through tableEntries, so only indexes of
            // -1 or below produce scalar rows.
            if (param.getTableIndex() <= -1) {
                writeColumnRow(context, bapiName, param.getName(), this.dataTypeName(param.getType()), param.getLength() + "",
                    "The output parameter " + param.getName() + ".", "RESULT_COLUMN", "", catalog, schema);
            }
        }

        // Finally output all columns for the tables.
        for (int i = 0; i < tableEntries.size(); i++) {
            this.addTableColumns(context, (TableEntry)tableEntries.get(i),  reader, bapiName);
        }

        // Output the columns of the remaining tables.
        for (int i = 0; i < reader.getTableCount(); i++) {
            // The table was output above with its parameter, so continue.
            if (seenIndexes.containsKey(i)) continue;

            reader.setCurrentTableIndex(i);
            this.addResultColumns(context, reader, bapiName, reader.getCurrentTableName());
        }
    }

    /**
     * Outputs the columns of the given output table parameter under the parameter's name.
     */
    private void addTableColumns(ApiContext context, TableEntry entry, SapRfcConnection reader, String bapiName) throws ApiException  {
        // Selecting the index first makes getColumns return that table's columns.
        reader.setCurrentTableIndex(entry.index);
        this.addResultColumns(context, reader, bapiName, entry.name);
    }

    private void addResultColumns(ApiContext context, SapRfcConnection reader, String bapiName, String tableName) throws ApiException {
        Vector columns = reader.getColumns();

        for (int i = 0; i < columns.size(); i++) {
            FieldValue column = (FieldValue)columns.get(i);
            // Column rows are named by table, underscore and column, so table T and column C give
            // T_C, and they carry the table name in other:tablename.
            writeColumnRow(context, bapiName, tableName + "_" + column.getName(), this.dataTypeName(column.getType()), column.getMaxDataLength() + "",
                "The output column " + column.getName() + " on the table " + tableName + ".",
                "RESULT_COLUMN", tableName, catalog, schema);
        }
    }

    private static void writeColumnRow(ApiContext context, String procedure, String parameter, String type,
            String size, String description, String inout, String tableName, String catalog, String schema) throws ApiException {
        // Every row goes through the same nine keys in this order before addRow.
        writeMetaField(context, "ProcedureName", procedure);
        writeMetaField(context, "ParameterName", parameter);

        writeMetaField(context, "DataTypeName", type);
        writeMetaField(context, "ColumnSize", size);
        writeMetaField(context, "Description", description);
        writeMetaField(context, "Direction", inout);

        // Optional, if there is a table name (its only for output parameters).
        writeMetaField(context, "other:tablename", tableName);

        writeMetaField(context, "BaseCatalogName", catalog);
        writeMetaField(context, "BaseSchemaName", schema);

        // addRow is called even when some values were skipped.
        context.addRow();
    }

    private static void writeMetaField(ApiContext context, String context_key, String context_value) throws ApiException {
        // Null or blank values leave the key unset, so IN rows have no other:tablename and the
        // ReturnTables row has no ColumnSize.
        if (!StringUtil.isBlank(context_value)) {
            context.setParameter(context_key, context_value);
        }
    }

    /**
     * Maps type codes to names: 1 is date, 3 is time, 2, 6 and 7 are double, and 8, 9 and 10 are
     * int; any other code, such as 4, falls back to string.
     */
    public static String dataTypeName(int type) {
        String typeName = "string";

        if (type == 1) {
            typeName = "date";
        } else if (type == 3) {
            typeName = "time";
        } else if (type == 2 || type == 6 || type == 7) {
            typeName = "double";
        } else if (type == 8 || type == 9 || type == 10) {
            typeName = "int";
        }

        return typeName;
    }

    /**
     * Pairs an export table parameter's name with its table index for the column pass.
     */
    class TableEntry {
        public int index = -1;
        public String name = "";

        public TableEntry(String name, int currentTableIndex) {
            this.name = name;
            this.index = currentTableIndex;
        }
    }
}
