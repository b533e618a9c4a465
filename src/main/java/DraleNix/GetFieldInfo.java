/*
 * Fetches dictionary field information for one or more tables by calling the DDIF_FIELDINFO_GET
 * function module over the session connection. The parameter list is located once. Then, for each
 * non-empty "Tables" input, TABNAME (and ALL_TYPES when present) is set in place and the function
 * is executed. Each row of the returned DFIES_TAB table becomes one output row listing every
 * field's index, name and decoded value, tagged with that table input. The connection is closed in
 * the finally block whether or not the call succeeds.
 */
package DraleNix;

import java.util.Vector;

public class GetFieldInfo extends SapSession implements MetaDataSource {

    public final static String TABLES_KEY = "Tables";
    public final static String TABLES_PARAM = "Tables";

    public final static String ROW_KEY = "Row";
    public final static String COLUMN_KEY = "Column";
    public final static String NAME_KEY = "Name";
    public final static String VALUE_KEY = "Value";

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void execute(ApiContext context) throws ApiException {
        try {
            connect(context);

            connection.loadFunction("DDIF_FIELDINFO_GET");

            // getParameters is read after this call, and its entries are reused and overwritten
            // for each table input.
            connection.initParameters();

            int allTypesParamIndex = -1;
            int tableNameParamIndex = -1;

            //Look for the optional "ALL_TYPES" parameter and the "TABNAME" parameter
            Vector params = connection.getParameters();
            for (int i = 0; i < params.size(); i++) {
                BapiParameter bpm = (BapiParameter) params.get(i);
                if ("ALL_TYPES".equals(bpm.getName())) {
                    allTypesParamIndex = i;
                } else if ("TABNAME".equals(bpm.getName())) {
                    tableNameParamIndex = i;
                }
            }
            if (tableNameParamIndex == -1)
                throw ErrorFactory.create("GetFieldInfo", "Unable to find the parameter {0} on function module {1}.", new Object[] { "TABNAME", "DDIF_FIELDINFO_GET" });

            for (int t = 0; t < context.getCount(TABLES_KEY); t++) {

                String tables = context.getValue(TABLES_KEY, t);
                // Blank entries are skipped without calling the function module.
                if (StringUtil.isEmpty(tables))
                    continue;

                //Set "ALL_TYPES" to "T" when the function module has that parameter
                if (allTypesParamIndex != -1) {
                    ((BapiParameter) params.get(allTypesParamIndex)).setValue("T");
                }

                ((BapiParameter) params.get(tableNameParamIndex)).setValue(tables);

                connection.execute();

                // Only DFIES_TAB is emitted; any other returned table is ignored.
                for (int k = 0; k < connection.getTableCount(); k++) {
                    connection.selectTable(k);
                    if (!"DFIES_TAB".equals(connection.getTableName()))
                        continue;

                    for (int j = 0; j < connection.getRowCount(); j++) {
                        connection.selectRow(j);
                        // The row number restarts at 0 for each table input and each DFIES_TAB, so
                        // it is not unique across the whole output.
                        context.setOutput(ROW_KEY, j + "");

                        Vector list = connection.getFields();
                        for (int k1 = 0; k1 < list.size(); k1++) {
                            FieldValue field = (FieldValue) list.get(k1);
                            context.setOutput(COLUMN_KEY + "#", k1 + "");

                            context.setOutput(NAME_KEY + "#", field.getName());

                            //Use the configured encoding when one is set
                            if (!StringUtil.isEmpty(charset)) {

                                context.setOutput(VALUE_KEY + "#", StringUtil.toText(field.getRawValue(), charset));

                            } else {
                                context.setOutput(VALUE_KEY + "#", StringUtil.toText(field.getRawValue()));
                            }

                        }
                        context.setOutput(TABLES_KEY, tables);
                        context.pushRow();
                    }
                }

            }
        } catch (ApiException e) {

            // When the session flagged an error and an RFCUrl value is given, the exception is
            // replaced by one carrying the session's error code and message. In every other case
            // the original exception is rethrown.
            if (this.hasError) {
                if (!StringUtil.isEmpty(context.getValue("RFCUrl"))) {
                    throw ErrorFactory.create("GetFieldInfo", "ERROR: {0}. Message: {1}", new Object[] { errorCode, errorMessage });
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        } finally {

            connection.close();

        }

    }
    
    
    
}
