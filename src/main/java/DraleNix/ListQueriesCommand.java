/*
 * Lists queries from the connection's catalog as result rows. It reads optional user group, query
 * and workspace inputs, sets them on the connection, loads the catalog and emits one row per entry
 * with name, user group and variant, closing the connection however the run ends. Errors are
 * rethrown either as a formatted error carrying the stored error code and message, or as a runtime
 * exception with the original message. A helper also splits a comma-separated input into trimmed
 * values.
 */
package DraleNix;

import java.util.Vector;

/**
 * <p>The procedure list to display all queries from SAP</p>
 */
public class ListQueriesCommand extends SapConnection implements MetaDataSource {
    /**
     * USER_GROUP and USER_GROUP_OUT hold the same text, "UserGroup", so the input and the output
     * column share one key in the context.
     */
    public static final String QUERY = "Query", USER_GROUP = "UserGroup", WORKSPACE = "Workspace", QUERY_NAME = "QueryName", USER_GROUP_OUT = "UserGroup", VARIANT = "Variant";



    @Override
    public String getName() {
        return "";
    }


    @Override
    public void execute(ApiContext context) throws ApiException {
        try {
            // Runs before any use of this.connection below.
            configure(context);

            // "*" stands in for each input left blank, so an empty request searches with "*" for
            // both group and name.
            String userGroup = "*", query = "*";

            if (!StringUtil.isBlank(context.getValue(USER_GROUP))) userGroup = context.getValue(USER_GROUP);
            if (!StringUtil.isBlank(context.getValue(QUERY))) query = context.getValue(QUERY);

            // Workspace 1 is used when the input is blank or equals "global" ignoring case, and 0
            // when it is "local"; any other value leaves the connection's workspace unchanged.
            if (StringUtil.isBlank(context.getValue(WORKSPACE))) this.connection.setWorkspace(1);
            else if(context.getValue("workspace").toLowerCase().equals("global")) this.connection.setWorkspace(1);
            else if(context.getValue("workspace").toLowerCase().equals("local")) this.connection.setWorkspace(0);

            this.connection.setUserGroup(userGroup);
            this.connection.setQueryName(query);
            // The catalog is loaded only after group, name and workspace are set, and getCatalog
            // then reads the entries that this load produced.
            this.connection.loadCatalog();

            Vector queries = this.connection.getCatalog();
            // Each entry becomes one row: the three outputs are set, then addRow adds the row.
            for (int i = 0; i < queries.size(); i++) {
                QueryCatalogEntry elem = (QueryCatalogEntry) queries.get(i);
                context.setValue(QUERY_NAME, elem.getName());
                context.setValue(USER_GROUP_OUT, elem.getUserGroup());
                context.setValue(VARIANT, elem.getVariant());
                context.addRow();
            }
        } catch (Exception exc) {
            String msg = exc.getMessage();
            // The formatted error is used only when hasError is set and an RFCUrl input is
            // non-blank; otherwise the caught message is rethrown in a SapRuntimeException.
            if (this.hasError && !StringUtil.isBlank(context.getValue("RFCUrl"))) {
                throw SapErrors.create("ListQueries",
                        "ERROR: {0}. Message: {1}",
                        new Object[]{this.errorCode,
                                this.errorMessage});
            }
            throw new SapRuntimeException(msg);
        }

        finally {
            // Runs on success and on both error paths.
            this.connection.close();
        }
    }
    /**
     * A null or empty input gives an empty array; otherwise each piece between commas is trimmed,
     * so "A, B" yields "A" and "B".
     */
    protected String[] getListParam(ApiContext context, String name) throws ApiException {
        String value = context.getValue(name);
        if (value == null) {
            return new String[0];
        }
        if ("".equals(value)) {
            return new String[0];
        }
        String[] result = StringUtil.split(value, ",");
        String[] array = new String[result.length];
        for (int i = 0; i < result.length; i++) {
            array[i] = (result[i]).trim();
        }
        return array;
    }



}
