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
        List tableList = catalog.schemas;

        if (schemaName != null && schemaName.length() > 0) {
            tableList = new ArrayList();
            SchemaEntry tableMetadata = catalog.findSchema(schemaName);
            if (tableMetadata != null) tableList.add(tableMetadata);
        }

        List columnList = new ArrayList();

        Iterator it = tableList.iterator();
        int i;
        while (it.hasNext()) {
            SchemaEntry tableMetadata = (SchemaEntry) it.next();

            if (tableName != null && tableName.length() > 0) {
                columnList.add(tableName);
            } else {
                TableDescriptor[] columns = new TableDescriptor[0];
                try {
                    columns = tableMetadata.metadata.getTables((String) null, (String) null);
                } catch (Exception ex) {
                    if (errorListener != null) errorListener.onError(0, this.source, StringUtil.errorMessage(ex));
                }

                for (i = 0; i < columns.length; i++) {
                    columnList.add(columns[i].getName());
                }
            }

            Iterator iter = columnList.iterator();
            while (iter.hasNext()) {
                String colName = (String) iter.next();

                FieldMetadata[] fields = tableMetadata.metadata.getColumns(null, null, colName);

                i = 0;
                for (int j = 0; j < fields.length; j++) {
                    OutputSink row = buildIndexRow(tableMetadata, fields[j], fields[j].isPrimaryKey() ? ++i : i);
                    if (row != null) outputList.add(row);
                }
            }
            columnList.clear();
        }

        return new ListResultCursor(resultColumns, outputList, this.owner);
    }

    private OutputSink buildIndexRow(SchemaEntry tableMetadata, FieldMetadata fieldMetadata, int i) throws ApiException {
        OutputSink row = RowFactory.newRow();

        row.set("TABLE_CATALOG", "def");
        row.set("TABLE_SCHEMA", tableMetadata.name);
        row.set("TABLE_NAME", fieldMetadata.getTableName());
        row.set("COLUMN_NAME", fieldMetadata.getColumnName());
        row.set("INDEX_SCHEMA", tableMetadata.name);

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
            String indexName = indexInfo[2];
            row.set("INDEX_NAME", fieldMetadata.getColumnName() + '_' + indexName);
            row.set("SEQ_IN_INDEX", "1");
        } else {
            row = null;
        }

        return row;
    }

}
