/*
 * Builds an in-memory result of index rows for the catalog's schemas, or only the one named by
 * schemaName, and for tableName or else every table of each schema. Primary key columns are
 * numbered in column order under the index PRIMARY. Other columns with an index definition each
 * get their own single-column row, and unindexed columns are skipped. The rows are returned
 * through a list-backed cursor.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cursor that lists the indexed columns of the tables in the catalog.
 */
final class IndexInfoCursor extends PseudoTableCursor {
    public IndexInfoCursor(Node parentNode, QueryContext parent, FieldDef[] fields) throws Exception {
        super(parentNode, parent, fields);
    }

    @Override
    public ResultCursor open() throws Exception {
        List outputList = new ArrayList();
        List schemaList = catalog.schemas;

        // An unknown schema name leaves the list empty, so no rows are produced.
        if (schemaName != null && schemaName.length() > 0) {
            schemaList = new ArrayList();
            SchemaEntry schema = catalog.findSchema(schemaName);
            if (schema != null) schemaList.add(schema);
        }

        List tableNames = new ArrayList();

        Iterator it = schemaList.iterator();
        int i;
        while (it.hasNext()) {
            SchemaEntry schema = (SchemaEntry) it.next();

            if (tableName != null && tableName.length() > 0) {
                tableNames.add(tableName);
            } else {
                TableDescriptor[] tables = new TableDescriptor[0];
                try {
                    tables = schema.metadata.getTables(null, null);
                } catch (Exception ex) {
                    // A failed table listing is reported, and the schema is then treated as having
                    // no tables.
                    if (errorListener != null) errorListener.onError(0, this.source, StringUtil.errorMessage(ex));
                }

                for (i = 0; i < tables.length; i++) {
                    tableNames.add(tables[i].getName());
                }
            }

            Iterator iter = tableNames.iterator();
            while (iter.hasNext()) {
                String table = (String) iter.next();

                FieldMetadata[] fields = schema.metadata.getColumns(null, null, table);

                // i counts primary key columns within one table. With columns id (key), code
                // (key), name, the keys get 1 and 2; non-key columns pass the current count, which
                // buildIndexRow ignores.
                i = 0;
                for (int j = 0; j < fields.length; j++) {
                    OutputSink row = buildIndexRow(schema, fields[j], fields[j].isPrimaryKey() ? ++i : i);
                    if (row != null) outputList.add(row);
                }
            }
            // Cleared so the next schema does not inherit this schema's table names.
            tableNames.clear();
        }

        return new ListResultCursor(resultColumns, outputList, this.owner);
    }

    private OutputSink buildIndexRow(SchemaEntry schema, FieldMetadata fieldMetadata, int i) throws ApiException {
        OutputSink row = RowFactory.newRow();

        row.set("TABLE_CATALOG", "def");
        row.set("TABLE_SCHEMA", schema.name);
        row.set("TABLE_NAME", fieldMetadata.getTableName());
        row.set("COLUMN_NAME", fieldMetadata.getColumnName());
        row.set("INDEX_SCHEMA", schema.name);

        boolean isIndex = false;
        String index = fieldMetadata.getIndexDefinition();
        String[] indexInfo = null;
        isIndex = !StringUtil.isEmpty(index);

        if (fieldMetadata.isPrimaryKey()) {
            row.set("SEQ_IN_INDEX", "" + i);
            row.set("ORDINAL_POSITION", "" + i);
            row.set("KEY_SEQ", "" + i);
            row.set("INDEX_NAME", "PRIMARY");
        } else if (isIndex) {
            try {
                indexInfo = IndexParser.parse(new TextReader(index));
            } catch (Exception ex) {
                throw new ApiException("Daemon", DecodeException.messageOf(ex), ex);
            }
            // The index name is element 2 of the parsed definition, prefixed with the column name,
            // so column code with index ix gives code_ix.
            String indexName = indexInfo[2];
            row.set("INDEX_NAME", fieldMetadata.getColumnName() + '_' + indexName);
            row.set("SEQ_IN_INDEX", "1");
        } else {
            row = null;
        }

        return row;
    }

}
