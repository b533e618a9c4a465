/*
 * Collects call parameters on logger, runs the function through the context and copies the
 * returned rows into output, in one of two modes. For table queries it derives output metadata and
 * typed-column maps from the view columns, then opens a RecordIterator. It emits rows a page at a
 * time and keeps the iterator in the session, so a later call carrying rows@next resumes it. Other
 * queries clear directMode, let a ProcedureParser feed fetchNext, which buffers rows, and then
 * emit them in processReturnTables.
 */
package DraleNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FunctionDataPusher extends DbHelper implements MetaDataSource, ReadHandler {

	/**
	 * Rows handed to fetchNext while directMode is false; processReturnTables emits them in order.
	 */
	private Vector pendingRows = new Vector();

	private Hashtable inputValues = new Hashtable();

	/**
	 * Lowercased names of type-6 columns whose SQL type is not VARCHAR, mapped to that type;
	 * values of these columns go through convertValue on output.
	 */
	private Hashtable<String, Integer> columnTypes = new Hashtable<String, Integer>();

	/**
	 * Lowercased names of type-1 and type-2 columns mapped to their SQL type; addParam uses it to
	 * reformat date and time inputs.
	 */
	private Hashtable<String, Integer> fieldTypes = new Hashtable<String, Integer>();

	/**
	 * True for table queries, where fetchNext writes each row straight to context; execute clears
	 * it on the other path so that fetchNext buffers instead.
	 */
	private boolean directMode = true;

	private boolean ignoreInvalidDates = false;

	private int zoneOffsetHours = 0;

	private int zoneOffsetMinutes = 0;

	@Override
	public String getCategory() {
		return "";
	}

	@Override
	public void execute(ApiContext ctx) throws ApiException {

		init(ctx);
		QueryInfo info = (QueryInfo) ctx.getObject("query");

		GregorianCalendar gc = new GregorianCalendar();
		// Splits the raw offset, which excludes daylight saving, into hours and remaining minutes,
		// both truncated toward zero. For example, 19800000 ms gives 5 and 30, and -12600000 ms
		// gives -3 and -30.
		zoneOffsetHours = gc.getTimeZone().getRawOffset() / 1000 / 60 / 60;
		zoneOffsetMinutes = (gc.getTimeZone().getRawOffset() / 1000 / 60) % 60;

		ignoreInvalidDates = connection.getBoolean("IgnoreInvalidDates", false);

		ViewInfo[] columns = null;

		if (info.isTableQuery()) {
			try {
				if (info.getOpType() == OpType.EXEC) {
					columns = connection.getViews("", "", info.getTableNode().getTableName());
				} else {
					columns = connection.getViews("", "", info.getQueryName());
				}
			} catch (Exception e) {
				throw new SapRuntimeException(e);
			}

			List hashKeys = new ArrayList();
			List tables = new ArrayList();
			List params = new ArrayList();

			List returnTables = new ArrayList();
			String[] returnTableNames = null;

			if (!OsUtils.isBlank(ctx.getParam("ReturnTables"))) {
				returnTableNames = OsUtils.splitValues(ctx.getParam("ReturnTables"), true);

				for (int col = 0; col < returnTableNames.length; col++) {
					returnTables.add(returnTableNames[col].toUpperCase());
				}
			}

			// Type 2 and 6 columns with a tablename option feed the deduplicated OutputHashKeys
			// and OutputTables, filtered by ReturnTables when that is given. Type 2 and 6 columns
			// without the option become output params. A tablename equal to an earlier param
			// removes that param.
			for (ViewInfo col : columns) {
				if (col.getType() == 2 || col.getType() == 6) {
					String tableName = col.getOption("other:tablename");

					if (!OsUtils.isBlank(tableName)) {
						if (returnTables.size() == 0 || returnTables.contains(tableName)) {
							if (!hashKeys.contains(col.getName()))
								hashKeys.add(col.getName());
							if (!tables.contains(tableName))
								tables.add(tableName);
						}
						if (params.contains(tableName))
							params.remove(tableName);
					} else {
						params.add(col.getName());
					}
					if (col.getType() == 6 && col.getTypeCode() != Types.VARCHAR)
						columnTypes.put(col.getName().toLowerCase(), col.getTypeCode());
					if (col.getType() == 2)
						fieldTypes.put(col.getName().toLowerCase(), col.getTypeCode());
				}
				if (col.getType() == 1)
					fieldTypes.put(col.getName().toLowerCase(), col.getTypeCode());
			}

			putListParam(logger, hashKeys, "OutputHashKeys");
			putListParam(logger, tables, "OutputTables");
			if (params.size() > 0)
				putListParam(logger, params, "OutputParams");
			else
				logger.setParam("OutputParams", "PushNone");
		}

		String rNext = ctx.getParam("rows@next");

		ConnectionSession session = (ConnectionSession) ctx.getObject("statestore");

		IteratorHolder holder = (IteratorHolder) session.getAttribute("iterator");

		// A missing iterator or a blank rows@next starts a new call; otherwise the stored iterator
		// continues from where the previous page stopped.
		if (holder == null || OsUtils.isBlank(rNext)) {
			if (info.isTableQuery()) {

				if (info.getOpType() == OpType.EXEC) {
					ObjectList cols = info.getTableNode().getChildren();
					for (int i = 0; i < cols.size(); i++) {
						TableNode col = (TableNode) cols.get(i);
						String val = "";
						try {
							val = col.getInner().getNode().getValue("");
						} catch (Exception e) {
							throw new SapRuntimeException(e);
						}
						addParam(col.getName(), val);
					}
				} else {
					for (ViewInfo col : columns) {
						if ((col.getType() == 2 || col.getType() == 1)
								&& !OsUtils.isBlank(ctx.getParam(col.getName()))) {
							addParam(col.getName(), ctx.getParam(col.getName()));
						}
					}

				}

				String func = ctx.getParam("function");
				if (OsUtils.isBlank(func)) {
					func = info.getFunction() == null ? info.getQueryName().toUpperCase()
							: info.getFunction().getFunctionName().toUpperCase();
				}
				logger.setParam("Function", func);
				logger.setParam("PushType", "FunctionModule");
				pendingRows.clear();

				logger.setParam("PushType", "Iterate");

				RecordIterator iterator = ctx.openFunction(new PushFunction(), logger);
				iterator.setTimeout(connection.getInt("Timeout", 60));
				int pageSize = connection.getInt("PageSize", 50000);
				iterator.setBufferSize(pageSize * 5);
				iterator.setWorkers(1);

				// The holder is stored before the first page is fetched, so a later request with
				// rows@next finds this iterator in the session.
				holder = new IteratorHolder();
				holder.iterator = iterator;
				session.setAttribute("iterator", holder);

				fetchRows(iterator, 0, pageSize, ctx, columnTypes);

			} else {
				directMode = false;

				// a SELECT on a view schema (SchemaType=View) reads that .rsd's columns
				ColumnMeta[] cols = info.getFunction() != null ? getTables(ctx, info.getFunction().getMetadata().getName())
						: ScriptView.inLocation(connection, info.getQueryName(), ".rsd").getSchemaColumns(info.getQueryName()).toArray(new ColumnMeta[0]);

				Hashtable list = new Hashtable();

				// Visible columns with both fieldname and tablename options are indexed by name
				// for the input-table mapping below. Pseudo columns instead pass any supplied
				// value to the logger as a param: entry.
				for (int idx = 0; idx < cols.length; idx++) {
					String origName = cols[idx].getName();
					String schemaName = cols[idx].getOption("other:fieldname");
					String tableName = cols[idx].getOption("other:tablename");
					boolean hidden = cols[idx].isHidden();
					if (!OsUtils.isBlank(schemaName) && !OsUtils.isBlank(tableName) && !hidden) {
						DbHelper.ColumnInfo colInfo = new DbHelper.ColumnInfo();
						colInfo.schema = schemaName;
						colInfo.columnLabel = tableName;
						list.put(origName, colInfo);
					} else if (OsUtils.parseBoolean(cols[idx].getOption("IsPseudoColumn"), false)
							&& !OsUtils.isBlank(ctx.getParam(origName))) {
						logger.setParam("param:" + origName, ctx.getParam(origName));
					}
				}

				// Each prefix in input_tables, INPUT_ by default, selects the parameters named
				// prefix*. Unmapped names go to the logger with the prefix stripped, so INPUT_X
				// becomes param:X. Mapped names emit one InputTable group per value, numbered by
				// value index.
				String tables = ctx.getParam("input_tables");
				if (OsUtils.isBlank(tables))
					tables = "INPUT_";
				String[] tlist = OsUtils.splitChars(tables, ',');
				for (String table : tlist) {
					String[] names = ctx.getParams().findNames(table + "*");
					for (int ii = 0; ii < names.length; ii++) {
						inputValues.put(names[ii], ctx.getParamValue(names[ii], 0));
						if (!list.containsKey(names[ii].toUpperCase())) {
							logger.setParam("param:" + names[ii].substring(table.length()), ctx.getParam(names[ii]));
						} else {
							DbHelper.ColumnInfo column = (DbHelper.ColumnInfo) list.get(names[ii].toUpperCase());

							for (int i = 0; i < ctx.countParam(names[ii]); i++) {

								logger.setParam("InputTableName#", column.columnLabel);
								logger.setParam("InputTableColumn#", column.schema);
								logger.setParam("InputTableValue#", ctx.getParamValue(names[ii], i));
								logger.setParam("InputTableRow#", "" + i);

							}
						}
					}
				}

				logger.setParam("Function", ctx.getParam("function"));
				pendingRows.clear();

				((ProcedureParser) ctx).parse(new PushFunction(), logger, this);

				processReturnTables();
			}

		} else {
			fetchRows(holder.iterator, OsUtils.parseInt(rNext), connection.getInt("PageSize", 50000), ctx, columnTypes);
		}
	}

	/**
	 * Joins the list with commas, so A and B become A,B; an empty list sets nothing.
	 */
	private static void putListParam(OutputSink sink, List<String> list, String name) throws ApiException {
		if (list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String val : list) {
				sb.append((sb.length() > 0 ? "," : "") + val);
			}
			sink.setParam(name, sb.toString());
		}
	}

	/**
	 * Copies at most pageSize rows. The row reaching pageSize gets rows@next = start + pageSize,
	 * for example 50000 on the first page. start only feeds this marker, because the iterator
	 * keeps its own position.
	 */
	private void fetchRows(RecordIterator iterator, int start, int pageSize, ApiContext ctx,
			Hashtable<String, Integer> columnTypes) throws ApiException {
		int counter = 0;
		while (iterator.hasNext() && counter < pageSize) {
			counter++;
			OutputSink row = iterator.nextRow();

			copyRow(row, ctx);

			if (counter == pageSize)
				row.setParam("rows@next", (counter + start) + "");
			iterator.advance(ctx);
		}
	}

	/**
	 * Blank values are dropped, and a leading @ is removed from the name. A value whose first
	 * #TEMP (in any case) is its last five characters, or that starts with <, [ or {, is read as
	 * records and sent as InputTable groups with the row index. Any other value is sent as
	 * param:name.
	 */
	private void addParam(String param, String value) throws ApiException {
		if (param.indexOf('@') == 0)
			param = param.substring(1);

		if (!OsUtils.isBlank(value)) {
			if ((value.toUpperCase().indexOf("#TEMP") > -1 && value.toUpperCase().indexOf("#TEMP") == value.length() - 5)
					|| value.indexOf('<') == 0 || value.indexOf('[') == 0 || value.indexOf('{') == 0) {
				Statement2 statement = connection.getStatement();
				OutputSink[] table = new OutputSink[0];
				try {
					table = RecordReader.readRecords(statement, value, param, "", true, true);
				} catch (Exception e) {
					throw new SapRuntimeException(e);
				}
				for (int i = 0; i < table.length; i++) {
					for (String field : table[i].getFieldNames()) {
						logger.setParam("InputTableName#", param);
						logger.setParam("InputTableColumn#", field);
						logger.setParam("InputTableValue#", table[i].getField(field));
						logger.setParam("InputTableRow#", "" + i);
					}
				}
			} else {

				// Date and timestamp inputs become yyyyMMdd, and time inputs become HHmmss. A
				// value that cannot be parsed is kept unchanged, since the exception is swallowed.
				if (fieldTypes.containsKey(param.toLowerCase())) {
					Integer sqlType = fieldTypes.get(param.toLowerCase());

					try {
						if (sqlType == Types.DATE || sqlType == Types.TIMESTAMP) {
							value = DateTimeValue.of(value).format("yyyyMMdd");
						} else if (sqlType == Types.TIME) {
							value = DateTimeValue.of(value).format("HHmmss");

						}
					} catch (Exception e) {
					}
				}
				logger.setParam("param:" + param, value);
			}
		}
	}

	/**
	 * For each buffered row, sets a 1-based id, then the Name/Value pairs as Table_Name params
	 * when the row has a Table and as plain names, then emits the row. A RETURN row is logged as
	 * XML-like text when verbosity exceeds 2 and logfile is set. A TYPE of E throws after that row
	 * is emitted, carrying the formatted first non-blank MESSAGE* value with later ones joined by
	 * |.
	 */
	public void processReturnTables() throws ApiException {
		String output;

		int id = 1;

		int verbosity = connection.getInt("verbosity", 1);
		String logfile = connection.getString("logfile");

		String name;
		String value;
		for (int i = 0; i < pendingRows.size(); i++) {
			OutputSink row = (OutputSink) pendingRows.get(i);

			context.setParam("id", "" + (id++));

			for (int col = 0; col < row.countOf("Name"); col++) {
				if (row.countOf("Value") > col && row.getField("Table") != null)
					context.setParam(row.getField("Table") + "_" + row.getField("Name", col),
							row.getField("Value", col));
			}

			for (int col = 0; col < row.countOf("Name"); col++) {
				name = row.getField("Name", col);
				value = row.getField("Value", col);
				context.setParam(name, value);
			}

			context.nextRow();

			if ("RETURN".equals(row.getField("Table"))) {
				boolean errorValue = false;
				String message = "";

				output = "Return Table for function " + context.getParam("function") + ": <RETURN>";

				for (int col = 0; col < row.countOf("Name"); col++) {
					if (row.countOf("Value") > col) {
						output += "<" + row.getField("Name", col) + ">" + row.getField("Value", col) + "</"
								+ row.getField("Name", col) + ">";
						if (row.getField("Name", col).equals("TYPE") && row.getField("Value", col).equals("E")) {
							errorValue = true;
						} else if (row.getField("Name", col).startsWith("MESSAGE")
								&& !OsUtils.isBlank(row.getField("Value", col))) {
							if (message.length() > 0)
								message += " | " + row.getField("Name", col) + " = " + row.getField("Value", col);
							else
								message = ErrorFactory.format(
										"Error returned from SAP when retrieving data from {0}. {1} = {2}",
										new Object[] { context.getParam("function"), row.getField("Name", col),
												row.getField("Value", col) });
						}
					}
				}

				output += "</RETURN>";

				if (verbosity > 2) {
					if (!OsUtils.isBlank(logfile)) {
						String time = DateTimeValue.now().format("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						OsUtils.appendToFile(context, "\r\n" + time + "\t" + verbosity + "\t" + output + "\r\n", logfile,
								true);
					}
				}

				if (errorValue) {
					throw new SapRuntimeException(message);
				}
			}

		}
	}

	/**
	 * Buffers the row when directMode is false. Otherwise each Name/Value pair becomes a context
	 * param, converted when its name is in columnTypes, and then Name and Value are cleared. Each
	 * typed column found on the row under its lowercase name is converted from that field, and the
	 * row is emitted.
	 */
	@Override
	public void fetchNext(OutputSink row) throws ApiException {
		if (!directMode) {
			pendingRows.add(row);

		} else {
			int nVals = row.countOf("Name");

			String name, value;
			for (int i = 0; i < nVals; i++) {
				name = row.getField("Name", i);
				value = row.getField("Value", i);

				if (columnTypes.containsKey(name.toLowerCase())) {
					value = convertValue(value, columnTypes.get(name.toLowerCase()));
				}

				context.setParam(name, value);
			}

			context.clearParam("Name");
			context.clearParam("Value");

			for (Enumeration e = columnTypes.keys(); e.hasMoreElements();) {
				String colName = (String) e.nextElement();
				value = row.getField(colName);
				if (!OsUtils.isBlank(value)) {
					value = convertValue(value, columnTypes.get(colName));
					context.setParam(colName, value);
				}
			}

			context.nextRow();
		}
	}

	/**
	 * Does the same unpacking as direct-mode fetchNext, but into ctx and without emitting a row.
	 * Typed columns are looked up on the row by uppercase name, and their converted values are
	 * written back to the row itself.
	 */
	public void copyRow(OutputSink row, ApiContext ctx) throws ApiException {
		int nVals = row.countOf("Name");

		String name, value;
		for (int i = 0; i < nVals; i++) {
			name = row.getField("Name", i);
			value = row.getField("Value", i);

			if (columnTypes.containsKey(name.toLowerCase())) {
				value = convertValue(value, columnTypes.get(name.toLowerCase()));
			}

			ctx.setParam(name, value);
		}

		ctx.clearParam("Name");
		ctx.clearParam("Value");

		for (Enumeration e = columnTypes.keys(); e.hasMoreElements();) {
			String colName = (String) e.nextElement();
			String colNameUpper = colName.toUpperCase();
			value = row.getField(colNameUpper);
			if (!OsUtils.isBlank(value)) {
				value = convertValue(value, columnTypes.get(colName));
				row.setParam(colNameUpper, value);
			}
		}
	}

	/**
	 * Numeric types are trimmed and passed to normalizeWildcard. For date and time types, an
	 * all-digit value of at least 8 characters (date) or 6 characters (time) is parsed. Any other
	 * date or time value becomes null when IgnoreInvalidDates is set and is otherwise kept, so
	 * date 1234 yields null or 1234.
	 */
	private String convertValue(String value, int typeCode) {
		if (typeCode == Types.DOUBLE || typeCode == Types.INTEGER || typeCode == Types.DECIMAL) {
			value = normalizeWildcard(value == null ? null : value.trim());
		} else if (isDigits(value)) {
			if (typeCode == Types.DATE && value.length() >= 8) {
				value = parseDateString(value, zoneOffsetHours, zoneOffsetMinutes);
			} else if (typeCode == Types.TIME && value.length() >= 6) {
				value = parseTimeString(value);
			} else if ((typeCode == Types.DATE || typeCode == Types.TIME) && ignoreInvalidDates)
				value = null;
		} else {
			if ((typeCode == Types.DATE || typeCode == Types.TIME) && ignoreInvalidDates)
				value = null;
		}
		return value;
	}
}
