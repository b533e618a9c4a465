/*
 * A connection provider that reads column metadata from the sys_tablecolumns system table and uses
 * it to create temporary tables. getColumnsFrom builds a filtered SELECT, queryColumns runs it and
 * closes its resources, and readColumns turns each row into FieldMetadata by locating columns by
 * name. createTempTable drops an old table if asked, fetches the source table's columns through
 * that path and hands them to TempTableBuilder. Rename statements are adjusted before the base
 * class handles them.
 */
package DraleNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class TempTableColumnProvider extends ConnectionProvider {
	public TempTableColumnProvider(ConnectionHost conn) {
		super(conn);
	}

	@Override
	public String rewriteRenameTable(ConnectionRequest stmt) throws Exception {
		if (stmt instanceof AlterTableCommand) {
			AlterTableCommand renameStmt = (AlterTableCommand)stmt;
			if (renameStmt.getDefinition().getAction() == AlterActionType.RENAME_TABLE) {
				SqlQuery orgTableName = renameStmt.getTable();
				SqlQuery newTableName = ((RenameTableCommand)renameStmt.getDefinition()).getNewName();
				// an unqualified new name inherits the catalog and schema of the original table
				boolean hasTempTable = TextUtil.isEmpty(newTableName.getCatalog()) &&
					TextUtil.isEmpty(newTableName.getSchema());
				if (hasTempTable) {
					// For example, renaming c.s.orders to orders_old produces c.s.orders_old; a
					// new name that gives either a catalog or a schema is kept as written.
					renameStmt.setDefinition(new RenameTableCommand(new SqlQuery(
							orgTableName.getCatalog(), orgTableName.getSchema(),
							newTableName.getName())));
				}
			}
			// Renames and other ALTER actions alike continue to the base implementation, the
			// rename with its possibly replaced definition.
			return super.rewriteRenameTable(renameStmt);
		}
		return super.rewriteRenameTable(stmt);
	}

	@Override
	public FieldMetadata[] getColumnsFrom(String catalog, String schema, String table) throws Exception {
		checkOpen();
		log(TextUtil.format("Invoking getColumns({0}, {1}, {2})", new String[] {catalog, schema, table}), 5);
		// The WHERE clause is assembled first and the SELECT prefix inserted at position 0
		// afterwards, so the length check tells whether a condition already exists: the first
		// filter opens with WHERE, later ones with AND.
		StringBuilder stmt = new StringBuilder();

		if (!TextUtil.isEmpty(catalog)) {
			// Single quotes in each value are doubled so it stays one SQL string literal; an empty
			// filter adds no condition.
			stmt.append(" WHERE CatalogName=").append("'").append(catalog.replace("'", "''")).append("'");
		}

		if (!TextUtil.isEmpty(schema)) {
			if (stmt.length() > 0) {
				stmt.append(" AND ");
			} else {
				stmt.append(" WHERE ");
			}
			stmt.append("SchemaName=").append("'").append(schema.replace("'", "''")).append("'");
		}

		if (!TextUtil.isEmpty(table)) {
			if (stmt.length() > 0) {
				stmt.append(" AND ");
			} else {
				stmt.append(" WHERE ");
			}
			stmt.append("TableName=").append("'").append(table.replace("'", "''")).append("'");
		}
		// Example: catalog empty, schema s, table o'k gives SELECT * FROM sys_tablecolumns WHERE
		// SchemaName='s' AND TableName='o''k'; with all filters empty every row is returned.
		stmt.insert(0, "SELECT * FROM sys_tablecolumns");

		return queryColumns(stmt.toString());
	}

	/**
	 * Runs the query and reads its rows; the finally block closes the result before the context
	 * and runs whether reading succeeded or threw.
	 */
	private FieldMetadata[] queryColumns(String stmt) throws Exception {
		Context context = null;
		Chunk result = null;

		try {
			context = executeQuery(new QueryRequest(new Binding(stmt, null, StatementKind.SELECT), 1));
			result = executeStatement(context, null, 0);
			FieldMetadata[] meta = readColumns(result);

			log("Success getColumns. columnCount:"+meta.length, 5);

			return meta;
		} finally {
			if (result != null) {
				result.close();
			}
			if (context != null) {
				context.close();
			}
		}
	}

	/**
	 * Finds each expected column by case-insensitive name, then builds one FieldMetadata per row.
	 * A column missing from the result keeps index -1, and its value falls back to a default: an
	 * empty string for text, -99 for DataType, 0 for length, scale and precision, -1 for ordinal,
	 * true for IsNullable and false for the other flags. If a name appears twice, the later index
	 * wins.
	 */
	private FieldMetadata[] readColumns(Chunk r) throws Exception {
		List<FieldMetadata> cols = new ArrayList<>();
		if (cols != null) {
			FieldMetadata[] meta = r.getMetadata();
			int catalog_name=-1,
					schema_name=-1,
					table_name=-1,
					column_name=-1,
					data_type=-1,
					length=-1,
					numeric_scale=-1,
					nullable=-1,
					description=-1,
					ordinal=-1,
					auto_increment=-1,
					is_generated_column=-1,
					is_readonly=-1,
					is_key=-1,
					numeric_precision=-1,
					is_hidden=-1,
					inner_type=-1;
			if (meta != null) {
				for (int i=0; i<meta.length; i++) {
					FieldMetadata m = meta[i];
					if (TextUtil.equalsIgnoreCase("CatalogName", m.getColumnName()))
						catalog_name = i;
					else if (TextUtil.equalsIgnoreCase("SchemaName", m.getColumnName()))
						schema_name = i;
					else if (TextUtil.equalsIgnoreCase("TableName", m.getColumnName()))
						table_name = i;
					else if (TextUtil.equalsIgnoreCase("ColumnName", m.getColumnName()))
						column_name = i;
					else if (TextUtil.equalsIgnoreCase("DataType", m.getColumnName()))
						data_type = i;
					else if (TextUtil.equalsIgnoreCase("Length", m.getColumnName()))
						length = i;
					else if (TextUtil.equalsIgnoreCase("NumericScale", m.getColumnName()))
						numeric_scale = i;
					else if (TextUtil.equalsIgnoreCase("IsNullable", m.getColumnName()))
						nullable = i;
					else if (TextUtil.equalsIgnoreCase("Description", m.getColumnName()))
						description = i;
					else if (TextUtil.equalsIgnoreCase("Ordinal", m.getColumnName()))
						ordinal = i;
					else if (TextUtil.equalsIgnoreCase("IsAutoIncrement", m.getColumnName()))
						auto_increment = i;
					else if (TextUtil.equalsIgnoreCase("IsGeneratedColumn", m.getColumnName()))
						is_generated_column = i;
					else if (TextUtil.equalsIgnoreCase("IsReadOnly", m.getColumnName()))
						is_readonly = i;
					else if (TextUtil.equalsIgnoreCase("IsKey", m.getColumnName()))
						is_key = i;
					else if (TextUtil.equalsIgnoreCase("NumericPrecision", m.getColumnName()))
						numeric_precision = i;
					else if (TextUtil.equalsIgnoreCase("IsHidden", m.getColumnName()))
						is_hidden = i;
					else if (TextUtil.equalsIgnoreCase("InternalType", m.getColumnName()))
						inner_type = i;
				}
			}
			// Values are read by index with the expected SQL type and then cast, so a field
			// returning another Java type fails with ClassCastException.
			while (r.next()) {
				String catalogName = (catalog_name != -1) ? (String)r.getValue(catalog_name, Types.VARCHAR) : "";
				String schemaName = (schema_name != -1) ? (String)r.getValue(schema_name, Types.VARCHAR) : "";
				String tableName = (table_name != -1) ? (String)r.getValue(table_name, Types.VARCHAR) : "";
				String columnName = (column_name != -1) ? (String)r.getValue(column_name, Types.VARCHAR) : "";
				int dataType = (data_type != -1) ? ((Integer)r.getValue(data_type, Types.INTEGER))
						: -99;
				int len = (length != -1) ? ((Integer)r.getValue(length , Types.INTEGER))
						: 0;
				int numScale = (numeric_scale != -1) ? ((Integer)r.getValue(numeric_scale, Types.INTEGER))
						: 0;
				boolean isNullable = (nullable != -1) ? ((Boolean)r.getValue(nullable, Types.BOOLEAN))
						.booleanValue() : true;
				String desc = (description != -1) ? (String)r.getValue(description, Types.VARCHAR) : "";
				int pos = (ordinal != -1) ? ((Integer)r.getValue(ordinal, Types.INTEGER))
						: -1;
				boolean isAutoIncrement = (auto_increment != -1) ? ((Boolean)r.
						getValue(auto_increment, Types.BOOLEAN)).booleanValue() : false;
				boolean isGeneratedColumn = (is_generated_column != -1) ?
						((Boolean)r.getValue(is_generated_column, Types.BOOLEAN)).booleanValue() : false;
				boolean readonly = (is_readonly != -1) ? ((Boolean)r.
						getValue(is_readonly, Types.BOOLEAN)).booleanValue() : false;
				boolean isKey = (is_key != -1) ? ((Boolean)r.
						getValue(is_key, Types.BOOLEAN)).booleanValue() : false;
				int precision = (numeric_precision != -1) ? ((Integer)r.getValue(numeric_precision, Types.INTEGER))
						: 0;
				boolean isHidden = (is_hidden != -1) ? ((Boolean)r.
						getValue(is_hidden, Types.BOOLEAN)).booleanValue() : false;
				String innerType = (inner_type != -1) ? (String)r.getValue(inner_type, Types.VARCHAR) : "";

				// Stored as the name followed by the value, pairing SystemDataType with the
				// InternalType column (empty when that column is absent).
				List<String> props = new ArrayList<>();
				props.add("SystemDataType");
				props.add(innerType);

				cols.add(new FieldMetadata(pos, catalogName, schemaName, tableName,
						columnName, dataType, 0, len, precision, numScale,
						isGeneratedColumn, true, isHidden,
						isNullable, readonly, isKey, isAutoIncrement, desc, null,
						props));
			}
		}
		return cols.toArray(new FieldMetadata[cols.size()]);
	}

	/**
	 * Returns the temp table name with each part normalized. Name validation happens after the
	 * optional drop. Any failure from validation, column lookup or table creation is rethrown
	 * through ErrorFactory with the qualified temp name and the cause's message.
	 */
	@Override
	public SqlQuery createTempTable(SqlQuery sourceTableObj, SqlQuery tempTableObj, boolean dropFirst) throws Exception {
		SqlQuery tempTable = new SqlQuery(
				normalizeIdentifier(tempTableObj.getCatalog()),
				normalizeIdentifier(tempTableObj.getSchema()),
				normalizeIdentifier(tempTableObj.getName()));

		// A failed drop is logged at level 2 and ignored, so creation is still attempted.
		if (dropFirst) {
			String tempTableName = tempTable.getQualifiedName();
			String stmt = TextUtil.formatOne(
					"DROP TABLE IF EXISTS {0}", tempTableName);
			Binding binding = new Binding(stmt, null, StatementKind.UNKNOWN);
			try {
				execute(new QueryRequest(binding, 1), null, 0);
			} catch (Exception e) {
				logFormat(2, "Unable to drop the temp table[{0}], error: {1}",
						new String[] {tempTableName, TextUtil.messageOf(e)});
			}
		}

		try {
			if (sourceTableObj==null || TextUtil.isEmpty(sourceTableObj.getName()) ||
					tempTable==null || TextUtil.isEmpty(tempTable.getName())) {
				throw new Exception("Lack of the original table name or temp table name.");
			}
			FieldMetadata[] columns = getColumnsFrom(
					sourceTableObj.getCatalog(), sourceTableObj.getSchema(), sourceTableObj.getName());
			// A lookup that yields no rows stops here, before any CREATE is issued.
			if (columns==null || columns.length<1) {
				throw new Exception("Lack of the column information.");
			}

			// Scope is LOCAL TEMP when the reported major version is 21 or higher, otherwise null.
			TempTableBuilder.create(this, tempTable,columns,
					(this.getVersionInfo().major >= 21 ? "LOCAL TEMP" : null), null);
		} catch (Exception err) {
			throw ErrorFactory.create(this.getSourceName(), 
					"Failed to create the temp table '{0}'. Error message: [{1}].",
					new Object[] {
						(tempTable==null) ? "" : tempTable.getQualifiedName(),
						TextUtil.messageOf(err) });
		}
		return tempTable;
	}

	/**
	 * Builds a CREATE TABLE from the given metadata and runs it on the passed executor rather than
	 * on this provider. Each definition is marked temporary, and the same version rule as
	 * createTempTable picks the scope. The command is converted to SQL through a dialect looked up
	 * by name, and chunk and context are closed with close errors swallowed so they cannot mask an
	 * execution error.
	 */
	private void createTempTableFromColumns(DataProvider executor, final SqlQuery tempTable,
			final FieldMetadata[] columns) throws Exception {
		ObjectList defs = new ObjectList();
		for (int i = 0; i < columns.length; i++) {
			FieldMetadata m = columns[i];
			ColumnDefinition def = ColumnDefinitionFactory.fromMeta(m);

			def.temporary = true; // set to temporary column

			// TIMESTAMP columns take the type name stored in the SystemDataType property
			if (TextUtil.equalsIgnoreCase(def.dataType, "TIMESTAMP")) {
				String dataTypeName = m.getProperty("SystemDataType");
				// Only a non-empty stored type name replaces TIMESTAMP; otherwise the mapped name
				// stays.
				if (!TextUtil.isEmpty(dataTypeName)) {
					def.dataType = dataTypeName;
				}
			}

			defs.add(def);
		}

		CreateTableCommand command = new CreateTableCommand(null);
		String scopeValue = (this.getVersionInfo().major >= 21 ? "LOCAL TEMP" : null);
		command.setTableScope(scopeValue);
		command.setTable(tempTable);
		command.setColumnDefinitions(defs);

		SqlDialect sqlConverter = SqlDialect.forName("Sqlite");
		String stmt = sqlConverter.toSql(command);

		QueryRequest request = new QueryRequest(Binding.fromSql(stmt), 1);
		Context context = null;
		Chunk chunk = null;
		try {
			context = executor.createQuery(request);
			chunk = executor.execute(context, new Bookmark(), 0);
		} finally {
			if (chunk != null) {
				try {
					chunk.close();
				} catch (Exception e) { }
			}
			if (context != null) {
				try {
					context.close();
				} catch (Exception e) { }
			}
		}
	}
}
