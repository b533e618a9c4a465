package DraleNix;

import java.util.Vector;

/**
 * Lists the tables that are in the SAP data dictionary.
 */
public class DictionaryTableLister extends DbHelper implements ReadHandler {
    /**
     * Each entry lines up by index with tableModeNames, so both arrays must keep the same order.
     * The final empty entry belongs to "All".
     */
    private static final String tableQueries[] = {
        "NOT TABNAME LIKE '%/%' AND TABCLASS = 'TRANSP' AND CONTFLAG = 'A'",
        "NOT TABNAME LIKE '%/%' AND TABCLASS = 'TRANSP' AND ( CONTFLAG = 'C' OR CONTFLAG = 'G' )",
        "NOT TABNAME LIKE '%/%' AND TABCLASS = 'TRANSP' AND ( CONTFLAG = 'E' OR CONTFLAG = 'S' OR CONTFLAG = 'W' )",
        "NOT TABNAME LIKE '%/%' AND TABCLASS = 'POOL'",
        "NOT TABNAME LIKE '%/%' AND TABCLASS = 'CLUSTER'",
        ""
    };

    /**
     * This array has one more entry than tableQueries. "None" is handled before the matching loop
     * and never reaches it.
     */
    private static final String tableModeNames[] = {
        "TransparentApplication",
        "TransparentCustomer",
        "TransparentSystem",
        "Pooled",
        "Cluster",
        "All",
        "None"
    };

    private boolean useSimpleNames = false;
    private boolean useLabels = false;
    private boolean readingDescriptions = false;
    /**
     * Names are buffered here only when labels are requested. Names that get a description are
     * removed, so whatever is left at the end had none.
     */
    private Vector<String> tableNames = new Vector<String>(20000);
    /**
     * This is the merge cursor into tableNames for the description pass. The match assumes both
     * reads return names in the same ascending String order.
     */
    private int pendingIndex = 0;
    private String clientId = null;
    private String systemId = null;
    
    public void readTables(ApiContext pc) throws ApiException {
        init(pc);

        clientId = connection.getClientId();
        systemId = connection.getSystemId();

        String tableQuery = connection.getProperty("TableMode");
        boolean abort = false;
        useSimpleNames = connection.getBooleanProperty("UseSimpleNames", useSimpleNames);
        useLabels = connection.getBooleanProperty("UseLabels", useLabels);

         /*
         * Execute the reads in a chain.
         *
         * First read the table names. Then, if labels are requested, read the
         * descriptions and match them against the names held in memory.
         */
        iLogger.setValue("Cols", "TABNAME");
        iLogger.setValue("Table", "DD02L");
       
         // If a custom read table function is configured, then use it.
         if (!StringUtil.isNullOrEmpty(connection.getProperty("ReadTableFunction"))) {
            iLogger.setValue("ReadTableFunction", connection.getProperty("ReadTableFunction"));
        }

        // Attempt to match the explicit requested mode.
        if (!StringUtil.isNullOrEmpty(tableQuery)) {
            // "None" suppresses both reads, so no rows are written.
            if (tableQuery.equalsIgnoreCase("None"))
                abort = true;
            else if (tableQuery.equals("*")) {
                // No query restrictions
            } else {
                // See if the input query matches a known query setting.
                boolean matched = false;

                // The bound is tableQueries.length, so "None" can never match here.
                for (int i = 0; i < tableQueries.length; ++i) {
                    if (StringUtil.matches(DictionaryTableLister.tableModeNames[i], tableQuery)) {
                        matched = true;
                        iLogger.setValue("Query", DictionaryTableLister.tableQueries[i]);
                        break;
                    }
                }

                // See if it's just an open-type SQL statement and fix it up as needed.
                if (!matched) {
                    // A leading "WHERE " is stripped, matched case-insensitively and with one
                    // space, so "where TABCLASS = 'POOL'" becomes "TABCLASS = 'POOL'".
                    if (tableQuery.toUpperCase().startsWith("WHERE "))
                        tableQuery = tableQuery.substring(6);

                    iLogger.setValue("Query", tableQuery);
                }
            }
        } else {
            // Without a TableMode the TransparentApplication filter applies.
            iLogger.setValue("Query", DictionaryTableLister.tableQueries[0]);
        }

        // In this first read, fetchNext writes rows directly when labels are off and only buffers
        // names when they are on.
        if (!abort) {
            // First read the names into memory.
            SapTableReader reader = new SapTableReader();
            ((ProcedureParser) pc).execute(reader, iLogger, this);

            /*
             * Read the labels and output them together with the matching
             * table names.
             */
            if (useLabels) {
                // This must be set before the second execute so that fetchNext merges descriptions
                // instead of buffering more names.
                readingDescriptions = true;

                iLogger.setValue("Cols", "TABNAME,DDTEXT");
                iLogger.setValue("Table", "DD02T");

                String language = String.valueOf(DbHelper.languageToChar(connection.getProperty("Language")));

                iLogger.setValue("Query", "DDLANGUAGE = '" + language + "'");

                reader = new SapTableReader();
                ((ProcedureParser) pc).execute(reader, iLogger, this);
			}

            // Now emit all of the remaining tables.
            for (int i = 0; i < tableNames.size(); ++i) {
                String tableName = tableNames.get(i);

                context.setColumn("TableName", (useSimpleNames) ? StringUtil.toSimpleName(tableName) : tableName);

                // Other properties 
                context.setColumn("other:internaltablename", tableName);
                context.setColumn("other:tabletype", "SAPTable");
                // End other properties

                context.setColumn("TableType", "VIEW");
                context.writeRow();
            }
        }
    }

    /**
     * Reads the columns from the sap table.
     */
    @Override
    public void fetchNext(OutputSink row) throws ApiException {
        Vector recordData = row.getValues();

        if (!useLabels) {
            String tableName = ((String) recordData.get(0)).trim();

            context.setColumn("TableName", (useSimpleNames) ? StringUtil.toSimpleName(tableName) : tableName);

            // Other properties 
            context.setColumn("other:internaltablename", tableName);
            context.setColumn("other:tabletype", "SAPTable");
            // End other properties 

            context.setColumn("TableType", "VIEW");
            context.writeRow();
        }
        else {
            if (readingDescriptions) {
                String tableName = ((String) recordData.get(0)).trim();

                // Merge step. A description whose name sorts before the pending name is skipped.
                // Pending names that sort before it have no description, so the cursor passes them
                // and they stay in the list for the final loop.
                while (pendingIndex < tableNames.size()) {
                    int diff = tableName.compareTo(tableNames.get(pendingIndex));

                    if (diff == 0) {
                        String label = ((String) recordData.get(1)).trim();

                        // An empty label falls back to the raw table name, and UseSimpleNames is
                        // not applied to that fallback.
                        if (!StringUtil.isNullOrEmpty(label))
                            context.setColumn("TableName", (useSimpleNames) ? StringUtil.toSimpleName(label) : label);
                        else
                            context.setColumn("TableName", tableName);

                        context.setColumn("Description", label);

                        // Other properties 
                        context.setColumn("other:internaltablename", tableName);
                        context.setColumn("other:tabletype", "SAPTable");
                        // End other properties 

                        context.setColumn("TableType", "VIEW");
                        context.writeRow();

                        // Remove this one as it will not be needed later.
                        tableNames.removeElementAt(pendingIndex);
                        return;
                    }
                    else if (diff < 0)
                        return;

                    // Try the next one in the list.
                    ++pendingIndex;
                }
            }
            else {
                // In the first read with labels on, names are only collected. Rows are written
                // after the descriptions are read.
                tableNames.add(((String) recordData.get(0)).trim());
            }
        }
    }
}
