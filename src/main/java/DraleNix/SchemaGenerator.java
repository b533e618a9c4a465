/*
 * Builds one schema script for a function by running three executions through the context, with
 * this object receiving every result row through fetchNext. The currentPhase field decides how
 * those rows are handled: parameter descriptions become Param objects, and the other rows are
 * buffered in functionRecords. The buffered interface rows are sorted into export columns, import
 * fields and table parameters. Field-info rows then fill in import field details and expand each
 * table parameter into one column per field. The columns are sorted and written out as either a
 * view script (.rsd) or a stored procedure script (.rsb).
 */
package DraleNix;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the CreateFunctionSchema operation. Generates view schemas and stored procedure
 * schemas for SAP functions from the metadata returned by a RFC_GET_FUNCTION_INTERFACE call.
 */

public class SchemaGenerator extends DbHelper implements MetaDataSource, ReadHandler {
	
	/**
	 * Export columns to be written as attributes or outputs. Filled by parseParameters with scalar
	 * export parameters and by parseFieldInfo with one entry per table field, then replaced by a
	 * sorted copy.
	 */
	private Vector<DbHelper.ColumnInfo> columns = new Vector<DbHelper.ColumnInfo>();
	/**
	 * Table parameters grouped by their TABNAME value; each vector holds every parameter entry
	 * that refers to that table.
	 */
	private Hashtable<String, Vector<DbHelper.ColumnInfo>> tableFields = new Hashtable<String, Vector<DbHelper.ColumnInfo>>();
	/**
	 * Import parameters of table type keyed by their FIELDNAME value; parseFieldInfo later finds
	 * them by field name and updates them in place.
	 */
	private Hashtable<String, DbHelper.ColumnInfo> importFields =  new Hashtable<String, DbHelper.ColumnInfo>();
	/**
	 * Upper-cased names from the returntables input. An empty vector means table parameters are
	 * not filtered by name.
	 */
	private Vector<String> returnTables = new Vector<String>();
	
	/**
	 * Raw rows buffered by fetchNext outside the FunctionInfo phase; cleared before each execution
	 * whose rows are parsed.
	 */
	private Vector<OutputSink> functionRecords = new Vector<OutputSink>();
	private Vector<Param> responseParams = new Vector<Param>();
	private Vector<Param> requestParams = new Vector<Param>();
	
	/**
	 * Overwritten in createSchema before parseParameters reads it, which compares it with
	 * exact-case strings.
	 */
	private String schemaType = "View";
	/**
	 * Read by fetchNext to decide what to do with each incoming row.
	 */
	private String currentPhase = "";
	
	
	public SchemaGenerator() {
	}

	@Override
	public String getSchemaPrefix() {
		return "";
	}
	
	
	@Override
	public void createSchema(ApiContext apictx) throws ApiException {
		// The connection and logger are used from here on, so init runs first.
		init(apictx);
		
		connection.set("createschema", "CreateFunctionSchema");

		// Checked before any execution runs, so a missing Location fails without calling the
		// function.
		String outDir = connection.get("Location");
		if (StringUtil.isNullOrEmpty(outDir)) {
			throw ErrorFactory.create("CreateFunctionSchema", "The Location connection property must be specified. The Location is the folder where schema files are created.", new Object[0]);		
		}
		
		// Retrieve the meta data.
		
		functionRecords.clear();
		// In this phase fetchNext turns rows into request or response Param objects instead of
		// buffering them.
		currentPhase = "FunctionInfo";
		String function = apictx.getInput("function");
		logger.set("Function", function);		
		((ProcedureParser) apictx).execute(new RoutineInfoLoader(), logger, this);
		
		// From here fetchNext buffers the interface rows in functionRecords for parseParameters.
		currentPhase = "FunctionCall";
		logger.set("Function", "RFC_GET_FUNCTION_INTERFACE");
		logger.set("param:FUNCNAME", function);
		logger.set("param:NONE_UNICODE_LENGTH", "X");
		((ProcedureParser) apictx).execute(new PushFunction(), logger, this);
		
		// Check for a list of returntables.
		
		if (! StringUtil.isNullOrEmpty(apictx.getInput("returntables"))) {	
			// A "*" entry clears the names gathered so far and stops the loop, so "a,*,b" leaves
			// an empty list, meaning no filter; "a,b" gives [A, B].
			String[] tnames = StringUtil.split(apictx.getInput("returntables"), ",");
			for (int i = 0; i < tnames.length; i++) {
				if (tnames[i].equals("*")) {
					returnTables.clear();
					break;
				}
				returnTables.add(tnames[i].toUpperCase());
			}
		}		
		
		// Walk through the parameter meta data.
		
		schemaType =  StringUtil.defaultIfEmpty(apictx.getInput("schematype"), "StoredProcedure");
		// Only a case-insensitive match is normalized to "View", so "view" becomes "View"; any
		// other value is kept exactly as given.
		if (schemaType.equalsIgnoreCase("View"))
			schemaType = "View";

		// Must follow the returntables and schematype handling, because its table filter reads
		// both returnTables and schemaType.
		parseParameters(functionRecords);
		
		String desc = apictx.getInput("FunctionDescription");
		if (desc == null || desc.equals("")) {
			desc = "The SAP table for function " + function + "";
		}

		if (! outDir.endsWith(File.separator))
			outDir += File.separator;
		
		// A single leading underscore is dropped, so an identifier "_ABC" yields file name ABC.rsd
		// or ABC.rsb.
		String tname = StringUtil.toIdentifier(function);	
		if (tname.startsWith("_"))
			tname = tname.substring(1);
		String fname = tname + (schemaType.equals("View") ? ".rsd" : ".rsb");
		String schemaFile = outDir + fname;
		
		// Create the new function schema.
		
		StringBuilder schema = new StringBuilder();
	
		// Collect the tables whose FIELDNAME meta data is retrieved.
		
		Vector<String> tables = new Vector<String>();

		// Identify all the distinct import tables
		
		Enumeration<String> names = importFields.keys();
		// Each distinct table name from the import fields and the table parameters is set once
		// under "Tables#" on the logger passed to the GetFieldInfo execution.
		while (names.hasMoreElements()) {
			DbHelper.ColumnInfo fi = importFields.get(names.nextElement());
			if (! tables.contains(fi.tableName)) {
				logger.set("Tables#", fi.tableName);
				tables.add(fi.tableName);
			}
		}
		
		// Hashtable key order is unspecified, so the order of the Tables# entries is not fixed.
		names = tableFields.keys();
		while (names.hasMoreElements()) {
			String key = names.nextElement();
			if (! tables.contains(key)) {
				logger.set("Tables#", key);
				tables.add(key);
			}
		}
		
		// Clearing the buffer ensures parseFieldInfo sees only field-info rows, not the interface
		// rows parsed earlier.
		currentPhase = "GetFieldInfo";
		functionRecords.clear();

		((ProcedureParser) apictx).execute(new GetFieldInfo(), logger, this);

		parseFieldInfo(functionRecords);
		
		// Sorting waits until parseFieldInfo has appended the table columns, so both kinds are
		// ordered together.
		columns = sortByName(columns);
		
		if (schemaType.equalsIgnoreCase("View")) {
		
			schema.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
			schema.append("  <api:info title=\"").append(tname).append("\" other:version=\"").append("20").
					append("\" description=\"").append(desc).append(".\">\r\n\r\n");

			// Response parameters get the default column sizes for their mapped SQL type.
			for (Param p : responseParams) {
				String t = p.dataType;
				int[] sizes = SapTypeMapper.getColumnSizes(connection, SapTypeMapper.toSqlType(t), null, null, null, false);				
				schema.append("    <attr name='").append(StringUtil.escapeName(p.name, false, true)).
						append("' xs:type='").append(p.dataType).append("'").append(MetadataResolver.formatColumnAttributes(SapTypeMapper.toSqlType(t), 
						sizes[0], sizes[1], sizes[2])).append(" description='' readonly='false'/>\r\n");
			}
			
			// Generate the <attr> for each import field.
			
			names = importFields.keys();
			while (names.hasMoreElements()) {
				String fn = names.nextElement();
				DbHelper.ColumnInfo fi = importFields.get(fn);							
				// Begins with a quote that closes the description value, and ends open so the
				// following "' readonly" closes typeCode.
				String metadata = "' other:datatype='" + fi.typeName + "' other:abaptype" + "='" + fi.typeCode;
				
				schema.append("    <attr name='").append(StringUtil.escapeName(fi.catalog, false, true)).
						append("' xs:type='string' ").append(MetadataResolver.formatColumnAttributes(java.sql.Types.VARCHAR, fi.size, 0, 0)).
						append(" description='").append(StringUtil.isNullOrEmpty(fi.remarks) ? fi.catalog : fi.remarks).
						append(metadata).append("' readonly='false'/>\r\n");
			}

			// Generate the <attr> for each export field.
			
			Vector<String> in_tables = new Vector<String>();
			
			for (int i = 0; i < columns.size(); i++) {
				DbHelper.ColumnInfo fi = columns.elementAt(i);
				
				// In the view, each export column is typed as a string with default VARCHAR sizes,
				// whatever its field type.
				int[] sizes= SapTypeMapper.getColumnSizes(connection, java.sql.Types.VARCHAR, null, null, null, false);
				String coldesc = MetadataResolver.formatColumnAttributes(java.sql.Types.VARCHAR, sizes[0], sizes[1], sizes[2]);
				// Here the description is already closed by "' ", so substring(1) drops metadata's
				// leading quote before appending it.
				String metadata = "' other:datatype='" + fi.typeName + "' other:abaptype" + "='" + fi.typeCode + "' " + 
						"other:fieldname" + "='" + fi.catalog + "' " + "other:tablename" + "='" + fi.columnLabel;

				// The name is label_field when a table label exists, otherwise just the field,
				// with "#" appended; label ITAB and field MATNR give ITAB_MATNR# before escaping.
				schema.append("    <attr name='" + (! StringUtil.isNullOrEmpty(fi.columnLabel) ? StringUtil.escapeName(fi.columnLabel + "_" + fi.catalog, false, true) : 
						StringUtil.escapeName(fi.catalog, false, true)) + "#' xs:type='string' " + "description='" + 
						(StringUtil.isNullOrEmpty(fi.remarks) ? fi.catalog : fi.remarks) + "' " + "readonly='false'" + coldesc + metadata.substring(1) + "'/>\r\n");

				// Gathers the distinct table labels in first-seen order for the input_tables
				// value.
				if (! in_tables.contains(fi.columnLabel))
					in_tables.add(fi.columnLabel);
			}
			schema.append("\r\n");
			
			// Generate the <input> for each request parameter.

			for (Param p : requestParams) {
				// Each request parameter becomes an input whose columnsize is its parsed length.
				schema.append("    <input name='" + StringUtil.escapeName(p.name, false, true) + "' xs:type='string' columnsize='" + p.length + "' description='' readonly='false'/>\r\n");
			}
			
			StringBuilder in_list = new StringBuilder();
					
			// Joins the labels with commas, so [ITAB, ETAB] becomes "ITAB,ETAB".
			names = in_tables.elements();
			while (names.hasMoreElements()) {
				String s = names.nextElement();
				if (in_list.length() > 0)
					in_list.append(",");
				in_list.append(s);
			}
			
			schema.append("  </api:info>\r\n\r\n"); 
			schema.append("  <api:set attr=\"input_tables\" value=\"" + in_list.toString() + "\"/>\r\n\r\n");
			
			// Generate the GET method.
			
			schema.append("<api:script method='GET'>\r\n");
			schema.append("  <api:set attr='function' value='" + function + "'/>\r\n");
			// When no returntables input was given, "*" is written; otherwise the escaped input is
			// written as given.
			schema.append("  <api:set attr='returntables' value='" + (StringUtil.isNullOrEmpty(apictx.getInput("returntables")) ? "*" : 
					StringUtil.escapeValue(apictx.getInput("returntables"))) + "'/>\r\n");
			schema.append("  <api:set attr='schematype' value='" + schemaType + "'/>\r\n");
			schema.append("  <api:call op='sapadoExecuteFunction'>\r\n");
			schema.append("    <api:push/>\r\n");
			schema.append("  </api:call>\r\n");
			schema.append("</api:script>\r\n\r\n\r\n");
			schema.append("</api:script>");
		}
		else { // StoredProcedure
			
			// Stored-procedure form: request parameters and table parameters become inputs, and
			// response parameters and export columns become typed outputs.
			schema.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
			schema.append("  <api:info title=\"" + tname + "\" " + "description=\"" + desc + ".\">\r\n\r\n");
			schema.append("");
		
			// Generate the <input> for each request parameter.
			
			for (Param p : requestParams) {
				schema.append("    <input name='" + p.name + "' xs:type='string'   " + "description='The input parameter " + 
						p.name + ".' readonly='false'/>\r\n");
			}

			// Generate the <input> for each table parameter.
			
			Enumeration<String> e = tableFields.keys();

			while (e.hasMoreElements()) {
				String key = e.nextElement();
				Vector<DbHelper.ColumnInfo> v = tableFields.get(key);
				for (DbHelper.ColumnInfo fi : v) {
					// Only entries whose parameter class is T become inputs. Import-class entries
					// that landed in tableFields because their FIELDNAME was empty are left out.
					if (fi.columnName.equals("T"))
						schema.append("    <input name='" + fi.catalog + "' xs:type='string'   " + "description='The table " + fi.catalog + ".' readonly='false' " +
								"other:tablename='" + fi.columnLabel + "'/>\r\n");				
				}
			}
			
			schema.append("\r\n");
			schema.append("");
			
			// Generate the <output> for each response parameter.
			
			for (Param p : responseParams) {
				schema.append("    <output name='" + p.name + "' xs:type='" + p.dataType + "' columnsize='" + p.length + "' description='' readonly='false'/>\r\n");
			}
			
			// Generate the <output> for each export field.
		
			for (int i = 0; i < columns.size(); i++) {
				DbHelper.ColumnInfo fi = columns.elementAt(i);
				String coldesc = "";
				
				String t = fi.getJavaType();
				
				// Columns expanded from import-class table entries are skipped, so they never
				// become outputs.
				if (fi.columnName.equals("I"))				
					continue;
				
				// For C and N fields the length comes from scale, which parseFieldInfo fills from
				// LENG. Other types use size, digits or the default sizes, depending on their Java
				// type.
				if (fi.typeCode.equals("C") || fi.typeCode.equals("N"))
					coldesc = MetadataResolver.formatColumnAttributes(SapTypeMapper.toSqlType(t), fi.scale, 0, 0);
				else {
					if ("string".equals(t))
						coldesc = MetadataResolver.formatColumnAttributes(java.sql.Types.VARCHAR, fi.size, 0, 0);
					else if ("int".equals(t) || "double".equals(t) || "decimal".equals(t)) {
						coldesc = MetadataResolver.formatColumnAttributes(SapTypeMapper.toSqlType(t), fi.size, fi.size, fi.digits);
					} else {
						int[] sizes = SapTypeMapper.getColumnSizes(connection, SapTypeMapper.toSqlType(t), null, null, null, false);				
						coldesc = MetadataResolver.formatColumnAttributes(SapTypeMapper.toSqlType(t), sizes[0], sizes[1], sizes[2]);
					}
					
				}
				
				// Uses the same label_field form as the sort key, so outputs appear in sorted name
				// order.
				String colName = (! StringUtil.isNullOrEmpty(fi.columnLabel) ? fi.columnLabel + "_" + fi.catalog : fi.catalog);
				
				schema.append("    <output name='" + colName + "' xs:type='" + t + "' " + "description='" + (StringUtil.isNullOrEmpty(fi.remarks) ? fi.catalog : fi.remarks) + "' " +
						"readonly='false'" + coldesc + " other:tablename='" + fi.columnLabel + "'/>\r\n");
			}
			
			schema.append("  </api:info>\r\n\r\n"); // </api:info>
			schema.append("  <api:set attr='function' value='" + function + "'/>\r\n");	
			schema.append("  <api:call op='sapadoExecuteFunction'>\r\n");
			schema.append("    <api:push/>\r\n");
			schema.append("  </api:call>\r\n");		
			schema.append("</api:script>");
		}

		// The file is written under its bare name, while schemaFile, the Location path plus that
		// name, is what gets reported.
		StringUtil.writeFile(apictx, schema.toString(), fname, false);
		
		apictx.setOutput("result", "success");
		apictx.setOutput("schemafile", schemaFile);
		
		apictx.log("Schema: " + function + (schemaType.equals("View") ? ".rsd" : ".rsb"), "The schema " + schemaFile + " was created.");
	}  // createSchema()
	
	
	@Override
	public void fetchNext(OutputSink record) throws ApiException {
		// Response and request rows go to separate lists; a row of any other ParamType is dropped.
		if (currentPhase.equals("FunctionInfo")) {
			Param p = new Param(record);
			if (p.paramType.equals("RESPONSE"))
				responseParams.add(p);
			else if (p.paramType.equals("REQUEST"))
				requestParams.add(p);
		} else
			functionRecords.add(record);
	} // collectRecord()
	

	/**
	 * Each record holds parallel Name/Value entries describing one parameter; the known names are
	 * copied into a fresh ColumnInfo, with PARAMCLASS going to columnName.
	 */
	private void parseParameters(Vector<OutputSink> list) throws ApiException {
		for (int j = 0; j < list.size(); j++) {
			OutputSink rec = list.elementAt(j);	
			DbHelper.ColumnInfo fi = new DbHelper.ColumnInfo();
			String paramclass = "";
				
            for (int i = 0; i < rec.getCount("Name"); i++) {
            	String s = rec.getValueAt("Name", i);
				if (s.equals("PARAMCLASS")) {
					fi.columnName = paramclass = rec.getValueAt("Value", i);
				}
				if (s.equals("PARAMETER"))
					fi.catalog = rec.getValueAt("Value", i);
				if (s.equals("FIELDNAME"))
					fi.schema = rec.getValueAt("Value", i);
				if (s.equals("TABNAME"))
					fi.tableName = rec.getValueAt("Value", i);
				if (s.equals("EXID"))
					fi.typeCode = rec.getValueAt("Value", i);
				if (s.equals("DECIMALS"))
					fi.rawSize = rec.getValueAt("Value", i);
				if (s.equals("INTLENGTH"))
					fi.size = StringUtil.parseInt(rec.getValueAt("Value", i));
				if (s.equals("PARAMTEXT"))
					fi.remarks = rec.getValueAt("Value", i);
            }
            
            // Export parameters whose EXID is not u, v or h are taken as scalar exports and become
            // columns directly.
            if (paramclass.equals("E") && !fi.typeCode.equals("v") && !fi.typeCode.equals("u") && !fi.typeCode.equals("h")) {  // export structure
            	columns.add(fi);
            	continue;
            }
 
            // Parameter classes other than I, T and E are ignored.
            if (! (paramclass.equals("I") || paramclass.equals("T") || paramclass.equals("E")))
           		continue;
    
            // Because && binds tighter than ||, this reads as (no name filter and (a non-RETURN
            // view parameter or any stored-procedure parameter)) or a listed name, combined with a
            // table type of u, v or h. Listed names are upper-cased, but catalog is compared as
            // received.
            if (((!fi.catalog.equals("RETURN") && schemaType.equals("View") || schemaType.equals("StoredProcedure")) && returnTables.size() == 0 || returnTables.contains(fi.catalog))
            		&& (fi.typeCode.equals("u") || fi.typeCode.equals("v") || fi.typeCode.equals("h"))) {            	
            	
	           	Vector<DbHelper.ColumnInfo> vf = new Vector<DbHelper.ColumnInfo>();
	           	
	           	// Import parameter.
	           	
	           	if (paramclass.equals("I") && ! StringUtil.isNullOrEmpty(fi.schema)) {
	           		// A later import with the same FIELDNAME replaces the earlier one.
	           		importFields.put(fi.schema, fi);
	           		} else {	           		
					// The vector for a table is created on its first sighting and reused
					// afterwards, so every entry for one TABNAME ends up in the same list.
					if (tableFields.containsKey(fi.tableName)) {										
						vf = tableFields.get(fi.tableName);
					} else
						tableFields.put(fi.tableName, vf);
			
					vf.add(fi);
	          	}
            } 
		}   // for each parameter
	} // parseParameters()
	
		
	/**
	 * Each record describes one field of a requested table; the Name/Value pairs are copied into a
	 * fresh ColumnInfo before it is matched against the import and table parameters.
	 */
	private void parseFieldInfo(Vector<OutputSink> list) throws ApiException {		
		for (int j = 0; j < list.size(); j++) {

			OutputSink rec = list.elementAt(j);
			
			DbHelper.ColumnInfo fi = new DbHelper.ColumnInfo();			
				
			for (int i = 0; i < rec.getCount("Name"); i++) {
				if ("FIELDNAME".equals(rec.getValueAt("Name", i)))
					fi.catalog = DbHelper.stripNonWordChars(rec.getValueAt("Value", i));
				if ("INTLEN".equals(rec.getValueAt("Name", i)))
					fi.size = StringUtil.parseInt(rec.getValueAt("Value", i));				
				if ("LENG".equals(rec.getValueAt("Name", i)))
					fi.scale = StringUtil.parseInt(rec.getValueAt("Value", i));
				if ("INTTYPE".equals(rec.getValueAt("Name", i)))
					fi.typeCode = rec.getValueAt("Value", i);
				if ("DATATYPE".equals(rec.getValueAt("Name", i)))
					fi.typeName = rec.getValueAt("Value", i);
				if ("FIELDTEXT".equals(rec.getValueAt("Name", i)))
					fi.remarks = rec.getValueAt("Value", i);
				if ("DECIMALS".equals(rec.getValueAt("Name", i)))
					fi.rawSize = rec.getValueAt("Value", i);
				if ("TABNAME".equals(rec.getValueAt("Name", i)))
					fi.tableName = rec.getValueAt("Value", i);
			}
		
		    // An import field is updated only when this row's TABNAME equals the record's Tables
		    // value, so a same-named field from another table leaves it unchanged.
		    if (importFields.containsKey(fi.catalog)) {   
		    	DbHelper.ColumnInfo import_fi = importFields.get(fi.catalog);
		    	if (fi.tableName.equals(rec.getValue("Tables"))) {
					import_fi.size = fi.size;
					import_fi.scale = fi.scale;
					import_fi.remarks = fi.remarks;
					import_fi.typeName = fi.typeName;
					import_fi.rawSize = fi.rawSize;
				} 
			}
		    
			// Rows without a field name are skipped only after the import check, so they never
			// become columns.
			if (StringUtil.isNullOrEmpty(fi.catalog))
				continue;
			
			// Each field row is copied once per parameter of that table; parameters P1 and P2 over
			// a table with fields A and B give P1_A, P1_B, P2_A and P2_B.
			if (tableFields.containsKey(fi.tableName)) {
				Vector<DbHelper.ColumnInfo> fields = tableFields.get(fi.tableName);
				for (int i = 0; i < fields.size(); i++) {
					DbHelper.ColumnInfo copy = fields.get(i);
					DbHelper.ColumnInfo tfi = new DbHelper.ColumnInfo();
					fi.copyTo(tfi);
					tfi.columnLabel = copy.catalog;
					tfi.columnName = copy.columnName;
					columns.add(tfi);
				}
			} 
		}
	} // parseFieldInfo()
	
					
	/**
	 * Insertion sort on the label_field key: each column goes before the first entry with a
	 * strictly greater key, so equal keys keep their input order; keys B, A, B sort to A, B, B.
	 */
	private Vector<DbHelper.ColumnInfo> sortByName(Vector<DbHelper.ColumnInfo> columnVect) { 
		Vector<DbHelper.ColumnInfo> sortedVect = new Vector<DbHelper.ColumnInfo>();
		
		for (int i = 0; i < columnVect.size(); i++) {
			DbHelper.ColumnInfo column = columnVect.elementAt(i);
			boolean added = false;
			for (int j = 0; j < sortedVect.size(); j++) {
				DbHelper.ColumnInfo sorted = sortedVect.elementAt(j);

				String col1 = (! StringUtil.isNullOrEmpty(column.columnLabel) ? column.columnLabel + "_" + column.catalog : column.catalog);
				String col2 = (! StringUtil.isNullOrEmpty(sorted.columnLabel) ? sorted.columnLabel + "_" + sorted.catalog : sorted.catalog);

				if (col1.compareTo(col2) < 0) {
					sortedVect.insertElementAt(column, j);
					added = true;
					break;
				}				
			}
			if (added == false)	
				sortedVect.add(column);
		}
		return sortedVect;
	} // sortByName()
	
	
	/**
	 * One request or response parameter built from a FunctionInfo row; dataType defaults to
	 * string.
	 */
	class Param {
		public int length = 0;
		public String name = "";
		public String paramType = "";
		public String dataType = "string";
		
		public Param(OutputSink fi) throws ApiException {
			name = fi.getValue("ParamName");
			paramType = fi.getValue("ParamType");
			
			String javatype = fi.getValue("ParamDataType");
			
			// Maps code 1 to date, 3 to time, 2, 6 and 7 to double, and 8, 9 and 10 to int; any
			// other code keeps string.
			if (javatype.equals("1"))
				dataType = "date";
			else if (javatype.equals("3"))
				dataType = "time";
			else if (javatype.equals("2") || javatype.equals("6") || javatype.equals("7"))
				dataType = "double";
			else if (javatype.equals("8") || javatype.equals("9") || javatype.equals("10"))
				dataType = "int";
			
			// Falls back to 0 when ColLength does not parse.
			length = StringUtil.parseIntOrDefault(fi.getValue("ColLength"), 0);
		}
	}
}
