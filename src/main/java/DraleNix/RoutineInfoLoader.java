/*
 * Loads a remote function definition over the session connection and publishes it through the
 * context. Each import and export parameter is emitted as an output, then each column of each
 * table is emitted as a row, with shared context keys holding the current item's values before
 * each emit. A failed load is rethrown, or replaced by a formatted error when the session has an
 * error and an RFCUrl value is set; the connection is disconnected either way.
 */
package DraleNix;

import java.util.Vector;

public class RoutineInfoLoader extends SapSession implements MetaDataSource {

    /**
     * Context key names: the Function value is read as input, and the rest are written before each
     * emit.
     */
    public static final String functionKey = "Function";
    public static final String paramTypeKey = "ParamType";
    public static final String paramNameKey = "ParamName";
    public static final String paramDataTypeKey = "ParamDataType";
    public static final String colTypeKey = "ColType";
    public static final String colLengthKey = "ColLength";

    public static final String tableNameKey = "TableName";

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void populate(ApiContext context) throws ApiException {
        try {
            connect(context);

            connection.setFunctionName(context.getValue(functionKey));
            connection.loadDefinition();
        }
        catch (ApiException e) {
            // Only when the session has flagged an error and RFCUrl is non-empty does the
            // formatted error with code and message replace the caught exception.
            if (hasError) {
                if (!OsUtils.isEmpty(context.getValue("RFCUrl"))) {
                    throw ErrorFactory.create("Function Info",
                        "ERROR: {0}. Message: {1}",
                        new Object[] {
                        Integer.valueOf(errorCode),
                        errorMessage
                    });
                }
            }

            throw e;
        }
        finally {
            connection.disconnect();
        }

        // Emission is skipped only when usesapclient parses to true; false is the fallback handed
        // to the parser.
        boolean encodeForSapClient = OsUtils.parseBoolean(context.getValue("usesapclient"), false);
        if (!encodeForSapClient) {
            Vector tables = new Vector();

            Vector request = connection.getParameters();
            for (int i = 0; i < request.size(); i++) {
                BapiParameter param = (BapiParameter) request.get(i);

                String paramName = param.getName();

                context.setValue(paramTypeKey, "REQUEST");
                context.setValue(paramNameKey, paramName);
                context.setValue(paramDataTypeKey, "" + param.getType());
                context.setValue(colLengthKey, "" + param.getLength());

                String paramDataType = getTypeName(param.getType());

                // Table and Structure import parameter names are recorded so that their columns
                // below are tagged REQUESTCOLUMN.
                if (paramDataType.equals("Table") || paramDataType.equals("Structure")) {
                    tables.add(paramName);
                }

                context.emitOutput(paramName, null);
            }

            Vector response = connection.getExportParameters();
            for (int i = 0; i < response.size(); i++) {
                BapiParameter param = (BapiParameter)response.get(i);

                String paramName = param.getName();

                context.setValue(paramTypeKey, "RESPONSE");
                context.setValue(paramNameKey, paramName);
                context.setValue(paramDataTypeKey, "" + param.getType());
                context.setValue(colLengthKey, "" + param.getLength());

                context.emitOutput(paramName, null);
            }

            // Each table is selected before its name and columns are read. A table whose name was
            // not recorded as an import Table or Structure parameter is tagged RESPONSECOLUMN, and
            // TableName and ColType are set only for columns.
            for (int i = 0; i < connection.getTableCount(); i++) {
                connection.selectTable(i);

                String tableName = connection.getTableName();

                Vector columns = connection.getColumns();
                for (int p = 0; p < columns.size(); p++) {
                    FieldValue col = (FieldValue) columns.get(p);

                    String colName = col.getName();
                    int colType = col.getType();
                    int colLength = col.getMaxDataLength();

                    context.setValue(tableNameKey, tableName);
                    context.setValue(paramTypeKey, tables.contains(tableName) ? "REQUESTCOLUMN" : "RESPONSECOLUMN");
                    context.setValue(paramNameKey, colName);
                    context.setValue(paramDataTypeKey, "" + colType);
                    context.setValue(colTypeKey, getTypeName(colType));
                    context.setValue(colLengthKey, "" + colLength);

                    context.emitRow();
                }
            }
        }
    }

    public SapRfcConnection getReader() {
        return connection;
    }
}
