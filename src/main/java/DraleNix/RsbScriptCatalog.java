/*
 * Holds a fixed set of XML script texts, keyed by upper-case product name and then by upper-case
 * script name. A static initializer fills the only product entry, "SAPERP", building each script
 * by concatenating reused header, info, body and footer strings and storing it under a ".RSD" or
 * ".RSB" key. Callers get an instance through forProduct or getDefault, which point it at that
 * product's shared table, and then look scripts up by name regardless of case. An unknown product
 * yields an instance whose table is empty.
 */
package DraleNix;

import java.util.Enumeration;
import java.util.Hashtable;

public class RsbScriptCatalog {

    /**
     * Shared by all instances; the static block fills it once, and the methods shown only read it
     * afterwards.
     */
    private static Hashtable<String, Hashtable<String, String>> productScripts = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Empty per instance until forProduct swaps in the product's shared table; it stays empty for
     * an unknown product.
     */
    private Hashtable<String, String> scripts = new Hashtable<String, String>();

    static {
        // SAP scripts
        Hashtable<String, String> sapScripts = new Hashtable<String, String>();
        // The table is registered before it is filled; because the same object is held, the puts
        // below are visible through productScripts. Upper-casing keeps the key in the form
        // forProduct looks up.
        productScripts.put("SAPERP".toUpperCase(), sapScripts);
        // These pieces are reassigned script by script. An entry's text contains only the pieces
        // its own put appends, so a value left over from an earlier script matters only if it is
        // appended again.
        String scriptHeader = null;
        String attrsHeader = null;
        String script1Header = null;
        String scriptBody = null;
        String scriptFooter = null;
        String scriptFooter1 = null;
        // Search Functions
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"SearchFunctions\" description=\"A list of SAP functions available in your system.\">";
        // Names the operation, sapFunctionSearch, which goes with the sapadoExecuteOperation call
        // in the body below.
        script1Header = "<rsb:set attr=\"operationname\" value=\"sapFunctionSearch\"/>";
        // GET body: the filter attribute takes the caller's filter input and falls back to 'RFC*',
        // the same default the Filter attribute declares.
        scriptBody = "<rsb:script method='GET'>"+
      "  <rsb:call op='sapadoExecuteOperation'>"+
        "    <rsb:set attr=\"filter\" value=\"[_input.filter | def('RFC*')]\"/>"+
      "    <rsb:push/>  </rsb:call></rsb:script>";
        scriptFooter1 = "</rsb:script>";
        // The three attribute declarations are built separately and inserted between the info
        // opening tag and its closing tag.
        StringBuilder sb = new StringBuilder();
        sb.append("    <attr name='Name' xs:type='string' description='The name of the function.' readonly='true'/>");
        sb.append("    <attr name='Group' xs:type='string' description='The group name for the function.' readonly='true'/>");
        sb.append("    <attr name='Filter' xs:type='string' description='The filter you are using to search for functions with.' readonly='false' default='RFC*'/>");
        // The pieces are joined in this order: header, info opening, attributes, info closing,
        // operation name, body, closing tag.
        sapScripts.put("SEARCHFUNCTIONS.RSD", scriptHeader + attrsHeader+sb.toString()+"  </rsb:info>"+script1Header+scriptBody+scriptFooter1);
        // Sys_Call
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // Declares wildcard inputs and outputs and pushes sapadoExecuteFunction directly; this
        // entry appends no body piece.
        attrsHeader = "  <rsb:info title=\"sys_call\" description=\"This is a system table which allows you call a stored procedure. Normally you do not use this table directly.\">" +
                "  <input name=* description=\"The query we want to execute.\"/>" +
                "  <output name=* desc='The query result.'/>" +
                "  </rsb:info>" +
                "  <rsb:push op=\"sapadoExecuteFunction\"/>";
        scriptFooter = "</rsb:script>  ";
        sapScripts.put("SYS_CALL.RSD", scriptHeader + attrsHeader + scriptFooter);
        // Sys_Connect
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // Info block with no inputs or attributes.
        attrsHeader = "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" +
                "  </rsb:info>" ;
        // Sets the operation name sapTestSapConnection, then calls sapadoExecuteOperation.
        script1Header = "    <rsb:set attr=\"operationname\" value=\"sapTestSapConnection\"/>" +
                "    <rsb:call op=\"sapadoExecuteOperation\"/>";
        scriptFooter = "  </rsb:script>";
        sapScripts.put("SYS_CONNECT.RSD", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // Sys_Data
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified SAP table. You do not use this table directly.\">" +
                "    <input name=\"*\" desc=\"Input varies depending on the table.\" />" +
                "    <input name=\"Table\" desc=\"The name of the table.\" required=\"true\" />" +
                "  </rsb:info>" ;
        // Two method-specific blocks: GET pushes sapadoRetrieveData and GETDELETED pushes
        // sapadoGetDeleted. The Table input above is marked required.
        script1Header = "    <rsb:script method=\"GET\">" +
                "    <rsb:push op=\"sapadoRetrieveData\"/>" +
                "  </rsb:script>" +
                "    <rsb:script method=\"GETDELETED\">" +
                "    <rsb:push op=\"sapadoGetDeleted\"/>" +
                "  </rsb:script>";
        scriptFooter = "  </rsb:script>";
        sapScripts.put("SYS_DATA.RSD", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // Sys_Indexes
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // Declares nine index attributes, IsUnique and IsPrimary typed boolean, plus a TableName
        // input.
        attrsHeader = "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">" +
                "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />" +
                "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />" +
                "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />" +
                "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />" +
                "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />" +
                "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>" +
                "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />" +
                "    <attr name=\"Type\"                         desc=\"The type of the column.\" />" +
                "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />" +
                "        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />" +
                "  </rsb:info>" ;
        // Listing the indexes is handed to coreListIndexes.
        script1Header = "  <rsb:push op=\"coreListIndexes\" />";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_INDEXES.RSD", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // Sys_SPParams
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"sys_spparams\" description=\"This is a system table that lists the metadata of the procedure parameters.\">" +
                "    <input name=\"procedureName\" description=\"The name of the procedure to describe.\"/>" +
                "  </rsb:info>" ;
        // Parameter metadata comes from sapadoListProcedureParameters, with procedureName as the
        // declared input.
        script1Header = "  <rsb:push op=\"sapadoListProcedureParameters\"/>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_SPPARAMS.RSD", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // Sys_SPs
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"sys_sps\" description=\"This lists the available procedures.\">" +
                "  <input name=\"procedureName\" description=\"The name of procedures\"/>" +
                "  <output name=* desc='The parameter of procedures.'/>" +
                "  </rsb:info>  ";
        // The procedure list comes from sapadoListProcedures.
        script1Header = "  <rsb:push op=\"sapadoListProcedures\"/>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_SPS.RSD", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // Sys_TableColumns
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"Sys_TableColumns\" description=\"This is a system table that lists the metadata of the table columns.\">" +
                "    <attr name=\"ColumnName\" desc=\"The name of the column.\" />" +
                "    <attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />" +
                "    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />" +
                "    <attr name=\"Description\" desc=\"The description of the column.\" />" +
                "    <input name=\"TableName\" desc=\"The name of the table to describe.\" />" +
                "  </rsb:info>" ;
        // Unlike the push-with-op form used elsewhere, this calls sapadoListColumns and pushes
        // from inside the call.
        script1Header = "    <rsb:call op=\"sapadoListColumns\">" +
                "    <rsb:push/>" +
                "   </rsb:call>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_TABLECOLUMNS.RSD", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // Sys_Tables
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "    <rsb:info title=\"sys_tables\" description=\"This is a system table that provides a list of views.\">" +
                "    <attr name=\"TableName\" desc=\"The name of the table to filter.\" />" +
                "    <attr name=\"TableType#\" desc=\"\"/>" +
                "  </rsb:info>" ;
        // This piece carries two closing tags, one ending the GET block and one ending the outer
        // script, so the put below appends no footer.
        script1Header = "    <rsb:script method=\"GET\">" +
                "    <rsb:push op=\"sapadoListViews\"/>" +
                "  </rsb:script>" +
                "  </rsb:script>";
        sapScripts.put("SYS_TABLES.RSD", scriptHeader + attrsHeader + script1Header);
        // CreateFunctionSchema
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // ReturnTables defaults to "*", and SchemaType defaults to StoredProcedure, with View as
        // the other listed value.
        attrsHeader = "\t<rsb:info title=\"CreateFunctionSchema\" description=\"Creates the schema file for the specified SAP function.\">" +
                "\t   <input name=\"Function\"         desc=\"The function the schema will be created for.\" required=\"True\"/>" +
                "\t   <input name=\"FunctionDescription\" desc=\"An optional description of the function.\"/>" +
                "     <input name=\"ReturnTables\"     desc=\"A comma separated list of the tables to return. Use * to indicate all tables are to be returned.\"  default=\"*\"/>" +
                "     <input name=\"SchemaType\"       desc=\"The type of schema to generate.\"  default=\"StoredProcedure\"  values=\"StoredProcedure,View\"/>" +
                "     " +
                "\t   <output name='Result' \t\t\t  desc='Success or Failure.'/>" +
                "     <output name='SchemaFile' \t\tdesc='The generated schema file.'/>" +
                "     <output name='Columns' \t\t  desc='The number of columns found.'/>" +
                "\t\t</rsb:info>" ;
        // Schema creation is delegated to sapadoCreateFunctionSchema.
        script1Header = "\t<rsb:call op='sapadoCreateFunctionSchema'>" +
                "\t\t<rsb:push/>" +
                "\t</rsb:call>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("CREATEFUNCTIONSCHEMA.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // CreateQuerySchema
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // Query and UserGroup are required, and Workspace defaults to Global with Local as the
        // alternative.
        attrsHeader = "\t<rsb:info title=\"CreateQuerySchema\" description=\"Creates the schema file for the specified SAP query.\">" +
                "\t   <input name=\"Query\"            desc=\"The query for which to create the schema.\" required=\"True\"/>" +
                "\t   <input name=\"UserGroup\"        desc=\"The user group the query is associated with.\" required=\"True\"/>" +
                "\t   <input name=\"Variant\"          desc=\"The default variant to use when calling the query.\"/>" +
                "\t   <input name=\"QueryDescription\" desc=\"An optional description of the query.\"/>" +
                "     <input name='Workspace'        desc='Workspace for the query.' default='Global' values='Global,Local'/>" +
                "\t   <input name=\"TableName\"        desc=\"The name to use for the table being created. If left blank, the Query will be used.\"/>" +
                "     " +
                "\t   <output name='Result' \t\t\t  desc='Success or Failure.'/>" +
                "     <output name='SchemaFile' \t\tdesc='The generated schema file.'/>" +
                "     <output name='Columns' \t\t  desc='The number of columns found.'/>" +
                "\t\t</rsb:info>" ;
        // Schema creation is delegated to sapadoCreateQuerySchema.
        script1Header = "\t<rsb:call op='sapadoCreateQuerySchema'>" +
                "\t\t<rsb:push/>" +
                "\t</rsb:call>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("CREATEQUERYSCHEMA.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // CreateSchema
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\">" +
                "    <input name=\"TableName\"       desc=\"The name of the table or view.\" required=\"True\"/>" +
                "    <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. Ex : 'C:\\\\Users\\\\User\\\\Desktop\\\\SmartSheet\\\\sheet.rsd'\" required=\"True\"/>" +
                "    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>" +
                "  </rsb:info>" ;
        // Sets _input.getop to sapadoRetrieveData before calling coreCreateSchema, so that
        // attribute is in place when the call runs.
        script1Header = "  <rsb:set attr=\"_input.getop\" value=\"sapadoRetrieveData\"/>" +
                "      <rsb:call op=\"coreCreateSchema\">" +
                "    <rsb:push/>" +
                "  </rsb:call>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("CREATESCHEMA.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // CreateTableSchema
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "\t<rsb:info title=\"CreateTableSchema\" description=\"Creates the schema file for the specified SAP table. The schema that is generated will work by using the RFC_READ_TABLE to retrieve rows of data in the table.\">" +
                "\t     <input name=\"Table\" desc=\"The name of the table for which to create a schema.\" required=\"True\"/>" +
                "\t     <input name=\"TableDescription\" desc=\"An optional description of the table.\"/>" +
                "\t     <output name='Result' \t\t\tdesc='Success or Failure.'/>" +
                "       <output name='SchemaFile' \t\tdesc='The generated schema file.'/>" +
                "       <output name='Columns' \t\tdesc='The number of columns found.'/>" +
                "\t\t</rsb:info>";
        // Goes to sapadoCreateSchema, not to the coreCreateSchema that CreateSchema above uses.
        script1Header = "\t<rsb:call op='sapadoCreateSchema'>" +
                "\t\t<rsb:push/>" +
                "\t</rsb:call>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("CREATETABLESCHEMA.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        // ListQueries
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // The operation name and the sapadoExecuteOperation call sit inside this piece, so the put
        // below appends only the footer. The input and output names match the constants in
        // ListQueriesCommand.
        attrsHeader = "\t  <rsb:info title=\"ListQueries\" description=\"Gets information about a given query's fields.\">" +
                "\t    <input name=\"UserGroup\" desc=\"The user group to return queries for.\" required=\"true\" />" +
                "    <input name=\"Query\" desc=\"The name of the query.\" required=\"true\"/>" +
                "    <input name=\"Workspace\" desc=\"The workspace to use when executing the query.\" values=\"Global,Local\" default=\"Global\"/>" +
                "    " +
                "    <output name=\"QueryName\"   desc=\"The name of the query.\"/>" +
                "    <output name=\"UserGroup\"   desc=\"The user group the query is associated with.\"/>" +
                "    <output name=\"Variant\"     desc=\"The variant associated with the query.\"/>" +
                "  </rsb:info>" +
                "\t      <rsb:set attr=\"_input.operationname\" value=\"sapListQueries\"/>" +
                "    <rsb:call op=\"sapadoExecuteOperation\" in=\"_input\">" +
                "     <rsb:push/>" +
                "  </rsb:call>";
        scriptFooter = "  </rsb:script>";
        // No script1Header is appended, so the value left over from CreateTableSchema does not end
        // up in this script.
        sapScripts.put("LISTQUERIES.RSB", scriptHeader + attrsHeader + scriptFooter);
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" +
                "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" +
                "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
                "  </rsb:info>" ;
        // Hidden entry that pushes coreInstallLicense.
        script1Header = "  <rsb:push op=\"coreInstallLicense\"/>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_ACTIVATELICENSE.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" +
                "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" +
                "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" +
                "  </rsb:info>" ;
        // Pushes coreClearMetadataCache; CacheType lists All plus five specific kinds.
        script1Header = "  <rsb:push op=\"coreClearMetadataCache\"/>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_CLEARMETADATACACHE.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        attrsHeader = "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" +
                "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" +
                "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" +
                "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
                "  </rsb:info>" ;
        // Uses the same coreInstallLicense op as SYS_ACTIVATELICENSE; only the declared inputs
        // differ.
        script1Header = "  <rsb:push op=\"coreInstallLicense\"/>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_INSTALLTRIALLICENSE.RSB", scriptHeader + attrsHeader + script1Header + scriptFooter);
        scriptHeader = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
        // Declares one internal extension column, NextPageToken, and no operation, so this script
        // only describes metadata.
        attrsHeader = "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" +
                "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" +
                "  </rsb:info>";
        scriptFooter = "</rsb:script>";
        sapScripts.put("SYS_EXTENSIONCOLUMNS.RSD", scriptHeader + attrsHeader + scriptFooter);
    }

    /**
     * Private, so instances come only from forProduct or getDefault.
     */
    private RsbScriptCatalog() {
    }

    /**
     * A null or empty name gives null. Otherwise the name is upper-cased first, so
     * "sys_tables.rsd" finds the "SYS_TABLES.RSD" entry, and an unknown name also gives null.
     */
    public String getScript(String name) {
        String result = null;
        if (name != null && name.length() > 0) {
            name = name.toUpperCase();
            if (scripts.containsKey(name)) {
                result = scripts.get(name);
            }
        }
        return result;
    }

    /**
     * True exactly when getScript finds a text; a stored text is never null because Hashtable
     * rejects null values.
     */
    public boolean hasScript(String name) {
        return getScript(name) != null;
    }

    /**
     * The array is sized from the table and then filled from its key enumeration, so the order
     * follows Hashtable and is not sorted. A catalog for an unknown product gives an empty array.
     */
    public String[] getScriptNames() {
        Enumeration enumeration = scripts.keys();
        String[] result = new String[scripts.size()];
        int i = 0;
        while (enumeration.hasMoreElements()) {
            result[i++] = (String) enumeration.nextElement();
        }
        return result;
    }

    /**
     * Equivalent to forProduct("SAPERP").
     */
    public static RsbScriptCatalog getDefault() throws ApiException {
        return forProduct("SAPERP");
    }

    public static RsbScriptCatalog forProduct(String product) throws ApiException {
        // A null product throws NullPointerException here. Otherwise case is ignored, so "saperp"
        // finds the same entry.
        product = product.toUpperCase();
        RsbScriptCatalog catalog = new RsbScriptCatalog();
        if (productScripts.containsKey(product)) {
            // The instance shares the static table instead of copying it.
            catalog.scripts = productScripts.get(product);
        }
        return catalog;
    }

}
