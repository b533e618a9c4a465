/*
 * Builds an .rsd schema script for a SAP query. createSchema runs two commands through the context
 * and passes itself as the read handler, and fetchNext receives each row. Depending on
 * currentStep, fetchNext either appends a variant name to a comma-separated string or adds a
 * Column built from the field metadata. Once both commands finish, createSchema writes one input
 * element per column, validates any requested variant, appends Workspace and Variant inputs and a
 * GET script, writes the file and sets the outputs. currentStep must be set before each command so
 * that its rows are routed correctly.
 */
package DraleNix;

import java.io.File;

import java.util.Vector;

//Used by the 'createschema' call to create schema files for SAP queries.
public class QuerySchemaBuilder extends DbHelper implements MetaDataSource, ReadHandler
{

	/*** Member Variables ***/
	private Vector columns = new Vector();
	/**
	 * Stays empty if the list command returns no rows, and in that case any requested variant is
	 * rejected.
	 */
	private String variants = "";
	/**
	 * The value "sapListQueries" makes fetchNext collect variants, and any other value makes it
	 * build columns.
	 */
	private String currentStep = "";

	public QuerySchemaBuilder(){}
	
	
	@Override
	public String getDescription()			{ return ""; }
	

	/***
	* Generate a SAP query schema by using function calls to read query metadata.
	* 
	* @params ctx
	***/
	@Override
	public void createSchema(ApiContext ctx) throws ApiException
	{
		init(ctx);

		connection.checkConnection("createschema", "CreateQuerySchema");	//Test connection now.
		
		/** Get procedure parameters. **/
		String query = ctx.getInput("query");
		String tableName = ctx.getInput("tablename");
		// With no table name given, the file is named from the query. For example, query ZSALES
		// produces ZSALES.rsd, subject to the identifier conversion below.
		if(StringUtil.isNullOrEmpty(tableName)) tableName = query;
		String usergroup = ctx.getInput("usergroup");
		
		if(query.indexOf("*") > -1) throw SapErrors.createException("CreateQuerySchema", "The query cannot contain a '*' when creating a schema for the query.", new Object[0]);
		
		/** Get connection properties. **/
		String location = connection.getProperty("Location");
		if(StringUtil.isNullOrEmpty(location))
			throw SapErrors.createException("CreateQuerySchema", "The Location connection property must be specified. The Location is the folder where schema files are created.", new Object[0]);

		// Must be set before the command runs so that its rows land in variants rather than in
		// columns.
		this.currentStep = "sapListQueries";
		((ProcedureParser)ctx).executeCommand(new ListQueriesCommand(), logger, this);
		
		// Each field row becomes a Column, and they are added in arrival order, which is the order
		// of the input elements written below.
		this.currentStep = "sapGetQueryInfo";
		((ProcedureParser)ctx).executeCommand(new GetQueryInfoCommand(), logger, this);
		
		String description = ctx.getInput("QueryDescription");
		if(description == null || description.equals("")) description = "The SAP query " + query + ".";
		
		
		String tablename = StringUtil.toIdentifier(tableName);
		
		//Strip the leading underscore character.
		if(tablename.startsWith("_")) tablename = tablename.substring(1);
		
		String schemafile = tablename + ".rsd";
		// A separator is added only when Location lacks one. This path is only reported in the
		// outputs, while the file itself is written from schemafile.
		String path = location + (location.endsWith(File.separator) ? "" : File.separator) + schemafile;
		
		
		// Create schema file.
		StringBuilder sb = new StringBuilder();
		sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n\n");

		String pv = "20";
		sb.append("  <api:info title=\"").append(tablename).append("\" other:version=\"").append(pv).append("\" description=\"").append(escapeAttribute(description)).append(".\">\n\n");


		sb.append("    <!--You may add to or remove from the columns below.-->\n");

		// Ensures the blank line is written once, before the first non-output column.
		boolean blank = false;
		for (int i = 0; i < this.columns.size(); i++){
			Column col = (Column)this.columns.elementAt(i);

			String other = "";
			String meta = "";
			// The three entries are the type's default size, precision and scale, and size falls
			// back to them when the field reported no length.
			int[] typeInfo = SapTypeMapper.getColumnInfo(this.connection, SapTypeMapper.toSqlType(col.getDataType()), null, null, null, false);
			int size = col.length > 0 ? col.length : typeInfo[0];
			int prec = typeInfo[1];
			int scale = typeInfo[2];

			if(!StringUtil.isNullOrEmpty(col.inputIndex)) other = " other='" + escapeAttribute(col.inputIndex) + "'"; // input index.
			
			// If this column is an output column, then use the output field size received from the query info.
			if(col.fieldClass.equals("output"))
			{
				// Use the output field metadata.
				if(col.getDataType().equals("double") || col.getDataType().equals("decimal"))
				{
					// Output decimal fields take their metadata from the query info. For example,
					// length 10 with 2 decimals gives precision 10, scale 2 and size 12.
					scale = col.decimals;
					prec = col.length;
					size = col.length + 2; // +2 is for the negative prefix, and the decimal separator.
				}
			}
			else if(!blank)
			{
				sb.append("\n");
				blank = true;
			}
			
			// Computed from the normalized type, so it is the same SQL type that was used for
			// typeInfo.
			int odbctype = SapTypeMapper.toSqlType(col.getDataType());
			meta = MetadataResolver.formatAttributes(odbctype, size, prec, scale);
			
			//<input name='cities_id' xs:type='integer' description='The id.' other='Layout_N:1' other1='Layout' readOnly='true'/>
			sb.append("    <input name='" + StringUtil.escape(col.name, false, true) + "' xs:type='" + col.getDataType() + "'" + meta + other + " description='" + escapeAttribute(col.description.equals("") ? col.name : col.description) + "' readonly='true'/>\n");
		}

		
		//Verify that the specified variant is valid for use with this query.
		//
		//'variants' is a string containing a list of available variants separated by commas, returned from 'sapListQueries'.
		String val = "";
		// Holds the normalized requested variant, or an empty string when none was given.
		if(!StringUtil.isNullOrEmpty(ctx.getInput("variant"))) val = StringUtil.normalize(ctx.getInput("variant"));

		// If we cannot find any variants, throw an exception if a variant was specified.
		if(!StringUtil.isNullOrEmpty(val) && StringUtil.isNullOrEmpty(this.variants)) throw SapErrors.createException("CreateQuerySchema", "A variant cannot not be specified for this query. There are no variants available for the query.", new Object[0]);
		// Matching is exact against each comma-separated entry. For example, variants "V1,V2" with
		// val "V3" throws and lists the available variants.
		if(!StringUtil.isNullOrEmpty(val) && !java.util.Arrays.asList(this.variants.split(",")).contains(val)) throw SapErrors.createException("CreateQuerySchema", "The specified variant is not available for this query. The available variants are the following: {0}.", new Object[] {StringUtil.formatList(this.variants)});

		sb.append("    <input name='Workspace' xs:type='string' description='The workspace to use when executing the query.' values='Global,Local' default='").append(escapeAttribute(StringUtil.defaultIfEmpty(ctx.getInput("Workspace"), "Global"))).append("'/>\n");
		
		// The values attribute lists every collected variant, and a default is added only when a
		// variant passed the checks above.
		sb.append("    <input name='Variant' xs:type='string' description='The variant for the query.' values='").append(escapeAttribute(this.variants)).append("'").append((!StringUtil.isNullOrEmpty(val) ? " default='" + escapeAttribute(StringUtil.normalize(ctx.getInput("variant"))) + "'" : "")).append("/>\n");
		
		sb.append("  </api:info>\n\n");
		
		sb.append("  <api:set attr=\"usergroup\" value=\"").append(escapeAttribute(usergroup)).append("\"/>");
		sb.append("  \n\n");

		// Resource script that executes the query.
		sb.append("<api:script method='GET'>\n");
		
		sb.append("  <api:set attr=\"queryname\" value=\"").append(escapeAttribute(query)).append("\"/>\n");
		
		sb.append("  <api:call op='sapadoExecuteQuery' out='outi'>\n");
		sb.append("    <api:push item='outi'/>\n");
		sb.append("  </api:call>\n");
		
		sb.append("\n</api:script>\n\n\n");
		// Closes the outer script, since the GET script nested inside it was closed above.
		sb.append("</api:script>");

		StringUtil.writeSchemaFile(ctx, sb.toString(), schemafile, false);

		ctx.setOutput("result", "success");
		ctx.setOutput("schemafile", path);
		ctx.addMessage("Schema: " + tableName + ".rsd", "The schema " + path + " was created.");
	}

	private static String escapeAttribute(String value)
	{
		if(value == null) return null;
		// Escapes all five XML special characters, so the result is valid inside both
		// single-quoted and double-quoted attributes, which the builder uses in turn.
		StringBuilder out = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public void fetchNext(OutputSink row) throws ApiException
	{
		if(this.currentStep.equals("sapListQueries"))
		{
			// Variants are joined in row order, so rows A then B give "A,B".
			if(this.variants.length() > 0) this.variants += "," + StringUtil.normalize(row.getValue("Variant"));
			else this.variants = StringUtil.normalize(row.getValue("Variant"));
		}
		else
		{
			Column col = new Column();
			col.description = row.getValue("FieldDescription");
			col.fieldClass = row.getValue("FieldClass");
			col.inputIndex = row.getValue("FieldInputIndex");
			// The API name is preferred, and FieldName is used only when it is empty.
			if(!StringUtil.isNullOrEmpty(row.getValue("FieldApiName"))) col.name = StringUtil.toIdentifier(row.getValue("FieldApiName"));
			else col.name = StringUtil.toIdentifier(row.getValue("FieldName"));

			col.setDataType(row.getValue("FieldType"));

			// Decimals and length stay 0 when not reported, and a length of 0 makes createSchema
			// fall back to the type's default size.
			if(!StringUtil.isNullOrEmpty(row.getValue("FieldDecimals"))) col.decimals = StringUtil.parseInt(row.getValue("FieldDecimals"));
			if(!StringUtil.isNullOrEmpty(row.getValue("FieldLength"))) col.length = StringUtil.parseInt(row.getValue("FieldLength"));
	
			this.columns.add(col);
		}
	}
	
	
	
	/**
	 * Holds one query field's metadata as read from a field row.
	 */
	class Column
	{
		private String dataType = "";
		public String description = "", name = "", fieldClass = "", inputIndex = "";
		public int length = 0, decimals = 0;

		public Column() {}

		//Returned values for use by the RSD file.
		public String getDataType() throws ApiException { return this.dataType; }
		/**
		 * The type is stored already normalized, so getDataType returns only date, time, integer,
		 * double or string.
		 */
		public void setDataType(String dataType) throws ApiException { this.dataType = normalizeDataType(dataType); }
		
		/** Normalize the connector's specific type. **/
		private String normalizeDataType(String unconvertedDataType) throws ApiException{
			
			String rslt = "";
			String stype = unconvertedDataType.toLowerCase();

			// Matching ignores case, packeddecimal and float both become double, and any
			// unrecognized type becomes string.
			if (stype.equals("date"))
				rslt = "date";
			else if (stype.equals("time"))
				rslt = "time";
			else if (stype.equals("integer"))
				rslt = "integer";
			else if (stype.equals("packeddecimal") || stype.equals("float"))
				rslt = "double";
			else
				rslt = "string";

			return rslt;
		}
	}
}
