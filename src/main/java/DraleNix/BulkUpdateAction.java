package DraleNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Prepares the destination schema for a table and then runs the writer for the current mode.
 * Schema steps are create, drop, back up, truncate or alter, as the options and the provider's DDL
 * support allow. State is kept between calls only while options.keepState is set.
 */
class BulkUpdateAction implements TransferAction {
	/**
	 * No explicit mode; the default mode given at creation is used.
	 */
	public static final int ACTION_NONE = 0;
	
	/**
	 * The write mode handled by {@link BulkUpdateWriter}.
	 */
	public static final int ACTION_UPDATE = 1;
	
	/**
	 * The write mode handled by {@link BulkMergeWriter}.
	 */
	public static final int ACTION_UPSERT = 2;
	
	/**
	 * The insert only write mode, handled by {@link BulkInsertWriter}.
	 */
	public static final int ACTION_INSERT_ONLY = 3;
	
	/**
	 * The write mode handled by {@link BulkCopyTempTable}.
	 */
	public static final int ACTION_MERGE = 4;
	
	/**
	 * The write mode handled by {@link BulkTempTableInserter}.
	 */
	public static final int ACTION_REPLACE = 5;
	
	/**
	 * The name of the temporary table.
	 */
	public static final String TEMP_TABLE_NAME = "example_temporary_table";
	
	/**
	 * The specified database provider. 
	 */
	protected RealDbConnection provider;
	
	/**
	 * The logger to be used for this job.
	 */
	protected ConnectionLogger logger;
	
	/**
	 * The log level (the Verbosity setting).
	 */
	protected int logLevel;
	
	/**
	 * The global table state for the current job. 
	 */
	protected TableState state;
	
	/**
	 * The default action.
	 */
	private int defaultMode;
		
	/**
	 * The bulk update action.
	 */
	private int mode;

	/**
	 * The list of types for integral columns.
	 */
	private List<Integer> integralTypes;

	/**
	 * The list of types for floating column.
	 */
	private List<Integer> floatingTypes;

	/**
	 * The object to hold persistent information for a table that is processed by this interface.
	 */
	class TableState {
		/**
		 * The table backup object. 
		 */
		public TableBackup backup = null;

		/**
		 * The target columns.
		 */
		public FieldMetadata[] columns = null;

		/**
		 * The target column mapping. 
		 */
		public Integer[] columnMap = null;
		
		/**
		 * The value indicator whether the target table exists.
		 */
		public boolean tableExists = false;
		
		/**
		 * The value indicator whether the table has been created. 
		 */
		public boolean created = false;

		/**
		 * The value indicator whether the table has been truncated. 
		 */		
		public boolean truncated = false;
	}
	
	/**
	 * The object to keep the difference of two schema.
	 */
	class SchemaDiff {
		/**
		 * The list of column metadata that existing only in the source table schema but missing from the destination table schema. 
		 */
		public FieldMetadata[] addedColumns;

		/**
		 * The list of column metadata that existing only in the destination table schema but missing from the source table schema. 
		 */
		public FieldMetadata[] removedColumns;

		/**
		 * The list of column metadata that similar except some their properties. 
		 */
		public ColumnDiff[] changedColumns;
	}
	
	/**
	 * Creates a new instance of <completelink>BulkUpdateAction</completelink> class using specified data access provider, log, and log level.
	 * @param provider The connection provider to handle database connections and data cache file.
	 * @param logger The logger for activation logs.
	 * @param logLevel The log level (the Verbosity setting).
	 */
	public BulkUpdateAction(RealDbConnection provider, ConnectionLogger logger, int logLevel) {
		// The short constructor defaults to update mode.
		this(provider, logger, logLevel, ACTION_UPDATE);
	}

	/**
	 * Creates a new instance of <completelink>BulkUpdateAction</completelink> class using specified data access provider, log, and log level.
	 * @param provider The connection provider to handle database connections and data cache file.
	 * @param logger The logger for activation logs.
	 * @param logLevel The log level (the Verbosity setting).
	 * @param defaultMode The default table update action.
	 */
	public BulkUpdateAction(RealDbConnection provider, ConnectionLogger logger, int logLevel, int defaultMode) {
		this.provider = provider;
		this.logger = logger;
		this.logLevel = logLevel;
		this.defaultMode = defaultMode;
		// The explicit mode starts unset, and the state is created on the first execute call.
		this.mode = BulkUpdateAction.ACTION_NONE;
		
		this.state = null;
	}

	/**
	 * Gets the update action to use.
	 * @return The table action as specified using <see cref="BulkUpdateAction.setMode"/> method,
	 * or the default action.
	 */
	public int getMode() {
		// ACTION_NONE means no explicit mode, so setMode(0) returns to the mode given at creation.
		if(this.mode == BulkUpdateAction.ACTION_NONE)
			return defaultMode;
		else
			return this.mode;
	}
	
	/**
	 * Sets the table action to use. 
	 * @param mode A <see cref="BulkUpdateAction"/> table action, or 0 to use the default based on <see cref="BulkUpdateAction"/> instance creation.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * The event handler that will be called before processing a table.
	 * @param table A <see cref="SqlQuery"/> object that contains the table metadata to be processed.
	 */
	public void beforeTable(SqlQuery table) {
	}

	/**
	 * The event handler that will be called after processing a table.
	 * @param table A <see cref="SqlQuery"/> object that contains the table metadata to be processed.
	 */
	public void afterTable(SqlQuery table) {
	}

	/**
	 * Executes the bulk copy action based on specified <see cref="ResultCursor"/>, and <see cref="SqlQuery"/> object.
	 * @param cursor A net reader to be used as source data.
	 * @param table A <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param options The bulk copy options for this table.
	 */
	@Override
	public BatchResult execute(ResultCursor cursor, SqlQuery table, TransferOptions options) throws Exception {
		// create a new table state for new job.
		if(state == null)
			state = new TableState();
		
		BatchResult result = new BatchResult(); 
		
		// build table columns and column mapping. 
		if(state.columns == null || options.isEnabled(1)) {
			// Columns are resolved once per kept state and reused on later calls unless option 1
			// forces a re-read. The mapping below is rebuilt on every call because each cursor can
			// bring different columns.
			state.columns = resolveColumns(state, table, cursor.getColumns(), options);
		}
		state.columnMap = provider.createUpdateMapping(cursor.getColumns(), state.columns, options);
				
		// With passCount 0 nothing is written and an empty BatchResult is returned. The column
		// resolution above, including any DDL, has still run.
		if (options.passCount > 0) {
			result = executeWithDuplicates(cursor, table, options);
		}
		
		// discard the state if not in persist mode.
		if(!options.keepState) {
			// Reached only when the write returned normally; if it threw, the state and its backup
			// stay in place for the next call. The backup is discarded before the state is
			// dropped, because the next call starts from a fresh TableState without a backup.
			if(state.backup != null) {
				state.backup.discard(table);
				state.backup = null;
			}
			state = null;
		}
		
		// return the job output.
		return result;
	}

	/**
	 * Writes the rows using the current mode, then updates the duplicate rows collected by the writer.
	 * @param cursor A net reader to be used as source data.
	 * @param table A <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param options The bulk copy options for this table.
	 * @throws Exception Unable to execute the data transfer operation.
	 */
	protected BatchResult executeWithDuplicates(ResultCursor cursor, SqlQuery table, TransferOptions options) throws Exception {
		// create batch writer depending on mode.
		int writeMode = this.getMode();
				
		// truncate the existing table when requested, except in merge mode.
		if(ACTION_MERGE != writeMode) {
			// Truncation runs only on a table that existed before and was not created in this job,
			// since a newly created table is already empty. Merge mode never truncates. A
			// successful truncate sets state.truncated, which later lets optimizeAction switch the
			// writer to insert only.
			if(options.isRequested(1) && state.tableExists && state.created != true) {
				// truncate the table //
				truncateTable(state, table, options);
			}
		}
		
		// A failure in either write pass restores the backup taken by truncateTable or
		// resolveColumns before rethrowing. Truncation itself runs before this try and is not
		// covered by it.
		try {
			// optimize the action for tables without a primary key.
			if(options.isEnabled(2) && options.writeMode == 0)
				writeMode = optimizeAction(logger, table, state, writeMode, options);
			
			// create row transporter based on action and options requested.
			AbstractBatchWriter writer = createRowTransfer(options, writeMode);

			// append event handler here.
			writer.setListener(this);
			
			// execute the row writer.
			BatchResult result = writer.execute(cursor, table, state.columns, state.columnMap, options);
			
						
			// check if duplicate rows has been found.
			HashMap rowCache = writer.getRowCache();
			// The writer's cached rows are written again in a second pass. Only values that are
			// Object[] are re-sent; other entries are ignored.
			if (rowCache != null && rowCache.size() > 0) {

				// calculate the start time for this operation //
				Long startTime = System.currentTimeMillis();

				boolean hasData = false;
				// create a temporary cursor reader here.
				List<FieldMetadata> columnList = new ArrayList<FieldMetadata>();
				// Map entries of -1 are skipped and the rest are kept in map order, so each cached
				// row must hold its values in that same order. For example, a columnMap of {2, -1,
				// 0} gives fields {columns[2], columns[0]}.
				for (int i = 0; i < state.columnMap.length; i++) {
					if (state.columnMap[i] != -1) {
						columnList.add(state.columns[state.columnMap[i]]);
					}
				}

				FieldMetadata[] fields = new FieldMetadata[columnList.size()];
				for (int i = 0; i < columnList.size(); i++) {
					fields[i] = columnList.get(i);
				}
								
				DuplicateRows duplicates = new DuplicateRows(fields);

				// iterate all rows added to duplicate and copy into DuplicateRows object.
				Iterator cachedRows = rowCache.values().iterator();
				while (cachedRows.hasNext()) {
					Object currentEntry = cachedRows.next();
					if (currentEntry != null && currentEntry instanceof Object[]) {
						duplicates.addRow((Object[]) currentEntry);
						hasData = true;
					}
				}

				// update the duplicate rows only if not empty.
				if (hasData) {
					if (logger != null) 
						logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ", "Begin updating duplicate rows.", "SQL ", "Bulk  ");

					// create bulk update writer,
					AbstractBatchWriter duplicateWriter = null;
					Capabilities capabilities = provider.getCapabilities();
					// The second pass uses UPDATE unless write mode 3 is set or the provider's
					// keyword list lacks UPDATE. In those cases the rows are inserted instead.
					if (options.writeMode != 3 && 
						StringUtil.contains(capabilities.keywords, "UPDATE")) {
						duplicateWriter = createRowTransfer(options, BulkUpdateAction.ACTION_UPDATE);
					} else {
						duplicateWriter = createRowTransfer(options, BulkUpdateAction.ACTION_INSERT_ONLY);
					}

					// append event handler here.
					duplicateWriter.setListener(this);

					// execute the writer.
					duplicateWriter.execute(duplicates, table, state.columns, state.columnMap, options);
				}
				// This is logged whenever the cache was non-empty, even if no row array was found
				// and nothing was written.
				long endTime = System.currentTimeMillis();
				if(logger != null)
					logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ", "Completed updating Duplicate Rows. Elapsed time: " + (endTime - startTime) + "ms", "SQL ", "Bulk  ");
			}
			
			// Only the first writer's result is returned; the counts of the duplicate pass are not
			// added to it.
			return result;
		} catch(Exception ex) {
			// if error occur, than restore previous backup.
			if(state.backup != null)
				state.backup.restore(table);
			throw ex;
		}
	}

	/**
	 * Gets the columns about the specified table that will be processed in the current job.
	 * @param state The persisted object that is retained over the life of current <see cref="BulkUpdateAction"/> instance.
	 * @param table A <see cref="SqlQuery"/> object that represents the table object being processed.
	 * @param columns The columns to inspect.
	 * @param options <see cref="TransferOptions"/> which defined the current bulk copy operation.
	 * @throws Exception Unable to retrieve the table's columns. 
	 */
	protected FieldMetadata[] resolveColumns(TableState state, SqlQuery table, FieldMetadata[] columns, TransferOptions options) throws Exception {
		FieldMetadata[] tableColumns = null;

		try {
			// load existing table.
			tableColumns = provider.getColumns(table.getCatalog(), table.getSchema(), table.getTableName());
		} catch (Exception ex) {
			// A failed lookup is treated the same as a table that does not exist.
			tableColumns = null;
			// do nothing //
		}

		// get the initial value of table existance.
		boolean tableExist = (tableColumns != null && tableColumns.length > 0);

		// in merge mode, simply reconcile the source columns with the existing ones.
		if (BulkUpdateAction.ACTION_MERGE == this.getMode()) {
			// Merge mode runs no DDL. It only records whether the table exists and reconciles the
			// column list in memory.
			state.tableExists = tableExist;

			return reconcileColumns(columns, tableColumns, options);
		}

		// by default try to recreate a not exist table or truncate the existing data on it.
		if (tableExist && options.isAllowed(1)) {
			// dropMode 0 drops the table so it is created again below. When dropping is not
			// supported, the table is kept and goes to the alter path. Any other dropMode backs
			// the table up instead and also marks it as missing, so the create branch runs next.
			if (options.dropMode == 0) {
				// drop the existing table and clear the column list to force creating new table.
				if (provider.supportsDdl(4)) {
					dropTable(table);
					tableExist = false;
				} else {
					log(2, "", "Skipped table dropping operation.", null);
				}
			} else {
				// by default, let's create backup, then truncate the table.
				if (this.state.backup == null)
					state.backup = new TableDumpBackup(provider, this.logger);

				// backup and truncate the existing table.
				log(4, "", "Backup the table '{0}'", new String[] { table.getFullName() });
				state.backup.backup(table);
				tableExist = false;
			}
		}

		// build table columns and column mapping.
		boolean altered = false;
		if (tableExist) {
			if (provider.supportsDdl(2)) {
				if (alterTable(table, columns, tableColumns, options))
					altered = true;
			} else {
				log(2, "", "Skipped table schema alteration operation.", null);
			}
		} else if (provider.supportsDdl(1)) {
			// by default, let's create table if it doesn't yet exists, here's the code:
			table = createTable(table, columns, options.charLength);
			// altered makes the columns be read back from the database, so the returned list
			// reflects what the provider created rather than the source metadata.
			altered = true;
			tableExist = true;

			// mark as created
			state.created = true;
		} else {
			log(2, "", "Skipped table creation operation.", null);
		}

		// set altered indicator.
		state.tableExists = tableExist;

		// re-read altered table as data source here.
		if (altered)
			tableColumns = provider.getColumns(table.getCatalog(), table.getSchema(), table.getTableName());

		// if columns are retrieved, return that.
		if (tableColumns != null && tableColumns.length != 0) {
			// Columns read from the database take precedence over the source columns.
			return tableColumns;
		}

		// if table doesn't exist, and we're not creating, use source columns // 
		if(!provider.supportsDdl(1) && columns != null && columns.length > 0) {
			// Source columns are used only when the provider cannot create tables. A provider that
			// can create tables but still returned no columns ends in the exception below.
			return this.cloneColumns(columns);
		}
		
		// when we get here, it means that we can't cache the table //
		throw new Exception(StringUtil.format("Unable to retrieve the column information of '{0}' table from '{1}' cache provider.", new String[] { table.getTableName(), provider.getProductName() }));
	}

	/**
	 * Truncates the target table on destination data store.
	 * @param state The table state object for current job.
	 * @param table The target table to truncate-into.
	 * @param options <see cref="TransferOptions"/> which defined the current bulk copy operation.
	 * @throws Exception Unable to truncate the target table.
	 */
	protected void truncateTable(TableState state, SqlQuery table, TransferOptions options) throws Exception {
		// Only a dropMode other than 0 takes a backup before truncating. A backup already made by
		// resolveColumns is reused rather than replaced.
		if(options.dropMode != 0) {
			// if the backup is null, create a new backup and backup //
			if(state.backup == null)
				state.backup = new TableCopyBackup(provider, this.logger);
			
			// backup the table.
			log(4, "", "Backup the table '{0}'", new String[] { table.getFullName() });
			state.backup.backup(table);
			
			log(4, "", "Truncate the table '{0}'.", new String[] { table.getFullName() });
		}
				
		try {
			// truncate the table using specified provider.
			ColumnUtils.truncateTable(provider, table);
				
			// set truncate indicator
			state.truncated = true;
		} catch(Exception ex) {
			// A failed truncate is logged and rethrown, and state.truncated stays false.
			log(4, "", "Unable to truncate the table '{0}'.", new String[] { table.getFullName() });
			// throw the exception again. //
			throw(ex);
		}
	}
	
	/**
	 * Create a table using the specified table and column metadata.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param columns The destination columns for the newly created table.
	 * @param charLength Character length size
	 * @return The instance of table that has been created representing the table query block which
	 * contains table's name, schema, and catalog metadata.
	 * @throws Exception Unable to create table for the specified table and column metadata.
	 */
	protected SqlQuery createTable(SqlQuery table, FieldMetadata[] columns, int charLength) throws Exception {
		// validate if table and columns properly specified.
		if(table == null || columns == null || columns.length < 1) {
			throw new Exception("Lack of table name or the column information for creating table.");
		}
		
		// create columns to be part of the new table //
		ObjectList columnDefs = new ObjectList();
		for(int i = 0; i < columns.length; i++) {
			// VARCHAR lengths are multiplied by charLength, e.g. size 50 with charLength 3 becomes
			// "150". A DataSourceDataType property is applied last and overrides both the mapped
			// type and the unsigned type.
			FieldMetadata col = columns[i];
			
			// convert column to column definition.
			ColumnDefinition colDef = ColumnDefinitionFactory.fromMeta(col);
			
			// set explicit
			colDef.explicit = true;
			
			// re-set column length based on field metadata properties //
			if(columns[i].getDataType() == Types.VARCHAR)
				colDef.length = columns[i].getColumnSize() * charLength + "";
			
			// Check first whether the user enabled ability to create unsigned datatype in the target table //
			if(provider.getCapabilities().allowUnsigned) {
				// A missing isUnsigned property counts as false.
				boolean isUnsigned = StringUtil.toBoolean(col.getProperty("isUnsigned"), false);
				if(isUnsigned) {
					colDef.dataType = ColumnUtils.toUnsignedType(colDef.dataType);
				}
			}
			
			// Check if Source DataType property is set. If yes, override the column's data type to this new value 
			if(col.getProperty("DataSourceDataType") != null)
				colDef.dataType = col.getProperty("DataSourceDataType");
			
			// add the newly created column.
			columnDefs.add(colDef);
		}
		
		// create the sql command.
		CreateTableCommand command = new CreateTableCommand(null);
		command.setTable(table);
		command.setColumns(columnDefs);
		
		// This is rendered with the Sqlite dialect, while dropTable, changeColumnType and
		// renameColumn use SqlBuilder.create().
		SqlBuilder builder = SqlBuilder.forDialect("Sqlite");
		SqlStatement statement = new SqlStatement(Binding.of(builder.render(command)), 1);
		logQuery(logger, 4, statement.getBinding(), null);
		
		// execute the statement.
		Context ctx = null;
		ResultCursor cursor = null;
		try {
			ctx = provider.createQuery(statement);
			cursor = provider.execute(ctx, new ParameterList(), 0);
		} finally {
			// Close failures are swallowed so they cannot replace an exception thrown by the
			// execute call.
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					// don't do anything.
				}
			}
			if(ctx != null) {
				try {
					ctx.close(); 
				} catch(Exception e) {
					// don't do anything.
				}
			}
		}
		
		// The same table object that was passed in is returned.
		return table;
	}
	
	/**
	 * Drops a table on the current connection for the specified table name.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @throws Exception Unable to drop the specified table.
	 */
	protected void dropTable(SqlQuery table) throws Exception {
		DropTableCommand command = new DropTableCommand(null);
		command.setTable(table);
		
		SqlBuilder builder = SqlBuilder.create();
		builder.append((SqlCommand) command);

		SqlStatement statement = new SqlStatement(Binding.of(builder.toSql()), 1);
		logQuery(logger, 4, statement.getBinding(), null);
		
		// execute the statement.
		Context ctx = null;
		ResultCursor cursor = null;
		try {
			ctx = provider.createQuery(statement);
			cursor = provider.execute(ctx, new ParameterList(), 0);
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					// don't do anything.
				}
			}
			if(ctx != null) {
				try {
					ctx.close(); 
				} catch(Exception e) {
					// don't do anything.
				}
			}
		}
	}

	/**
	 * Updates column schema of the specified table so that its column is identical to new column list.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param columns The new destination columns.
	 * @param originalColumns The original destination columns.
	 * @param options <see cref="TransferOptions"/> which defined the current bulk copy operation.
	 * @return <code>true</code> if table has been altered; otherwise returns <code>false</code>.
	 * @throws Exception An error occurs when altering the destination table.
	 */
	protected boolean alterTable(SqlQuery table, FieldMetadata[] columns, FieldMetadata[] originalColumns, TransferOptions options) throws Exception {
		// diff source column from destination column.
		if (columns == null || originalColumns == null) {
			return false;
		}

		// create diff of current schema.
		SchemaDiff diff = diffSchema(columns, originalColumns, options);

		// initially it wasn't altered //
		boolean altered = false;

		// add new columns..
		for (FieldMetadata field : diff.addedColumns) {
			if (this.logger != null)
				this.logger.log(5, "", "[ |Q-Id]\t{1}|{2}] Column [{0}] can't be found in the cache.", new String[] { field.getColumnLabel(), "META", "Cache " }, "META", "Cache ");

			// New columns are mandatory: without permission 2 the whole job fails. Renames, type
			// or size changes and drops are only skipped when they are not allowed.
			if (!options.isAllowed(2))
				throw UnsupportedException.create("", "Unable to cache data. The table schema has been modified.", new Object[0]);

			try {
				// add the missing column //
				addColumn(table, field, options.charLength);
				if (this.logger != null)
					this.logger.log(5, "", "[ |Q-Id]\t{1}|{2}] The column [{0}] has been added to the schema.", new String[] { field.getColumnLabel(), "META", "Schema" }, "META", "Schema");
				altered = true;
			} catch (Exception ex) {
				if (this.logger != null)
					this.logger.log(1, "", "[ |Q-Id]\t[{2}|{3}] Unable to add the column [{0}] to the schema. {1}", new String[] { field.getColumnLabel(), StringUtil.describe(ex), "META", "Schema" }, "META", "Schema");
				// Any failed DDL is logged and rethrown, which ends the remaining alterations.
				// Statements already run are not undone here.
				throw ex;
			}
		}

		// modify existing columns.
		for (ColumnDiff diffCol : diff.changedColumns) {
			if (diffCol.hasFlag(4)) {
				if (this.logger != null)
					this.logger.log(5, "", "[ |Q-Id]\t[{2}|{3}] Column name [{0}] does not match the name [{1}] found in the cache.", new String[] { diffCol.source.getColumnLabel(), diffCol.target.getColumnName(), "META", "Cache " }, "META", "Cache ");

				if (!options.isAllowed(8)) {
					if (this.logger != null)
						this.logger.log(2, "", "[ |Q-Id]\t[{1}|{2}] Skip the rename operation for column [{0}].", new String[] { diffCol.target.getColumnName(), "META", "Schema" }, "META", "Schema");
					// Skipping a rename also skips the type and size checks for this column.
					continue;
				} else {
					try {
						// rename the column.
						renameColumn(table, diffCol.target, diffCol.source);
						if (this.logger != null)
							this.logger.log(5, "", "[ |Q-Id]\t[{1}|{2}] The column [{0}] has been modify from the schema.", new String[] { diffCol.source.getColumnLabel(), "META", "Schema" }, "META", "Schema");
						altered = true;
					} catch (Exception ex) {
						if (this.logger != null)
							this.logger.log(1, "", "[ |Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] from the schema. {1}", new String[] { diffCol.source.getColumnLabel(), StringUtil.describe(ex), "META", "Schema" }, "META", "Schema");
						throw ex;
					}
				}
			}

			// A type change takes precedence over a size change. Both go through changeColumnType,
			// which applies the source's full definition.
			if (diffCol.hasFlag(2)) {
				if (this.logger != null)
					this.logger.log(5, "", "[ |Q-Id]\t[{2}|{3}] Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).", new String[] { diffCol.source.getColumnLabel(), diffCol.source.getDataType() + "", diffCol.target.getDataType() + "", "META", "Cache " }, "META", "Cache ");

				if (!options.isAllowed(32)) {
					if (this.logger != null)
						this.logger.log(2, "", "[ |Q-Id]\t[{1}|{2}] Skip the data type alteration for column [{0}].", new String[] { diffCol.target.getColumnName(), "META", "Schema" }, "META", "Schema");
				} else {
					try {
						// modify the column data type.
						changeColumnType(table, diffCol.target, diffCol.source, options.charLength);
						if (this.logger != null)
							this.logger.log(5, "", "[ |Q-Id]\t[{1}|{2}] The column [{0}] data type has been modified from the schema.", new String[] { diffCol.source.getColumnLabel(), "META", "Schema" }, "META", "Schema");
						altered = true;
					} catch (Exception ex) {
						if (this.logger != null)
							this.logger.log(1, "", "[ |Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] data type from the schema. {1}", new String[] { diffCol.source.getColumnLabel(), StringUtil.describe(ex), "META", "Schema" }, "META", "Schema");
						throw ex;
					}
				}
			} else if (diffCol.hasFlag(1)) {
				if (this.logger != null)
					this.logger.log(2, "", "[ |Q-Id]\t[{3}|{4}] Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).", new String[] { diffCol.source.getColumnLabel(), diffCol.source.getColumnSize() + "", diffCol.target.getColumnSize() + "", "META", "Cache " }, "META", "Cache ");

				if (!options.isAllowed(16)) {
					if (this.logger != null)
						this.logger.log(2, "", "[ |Q-Id]\t[{1}|{2}] Skip the column size alteration for column [{0}].", new String[] { diffCol.target.getColumnName(), "META", "Schema" }, "META", "Schema");
				} else {
					try {
						// modify the column size.
						changeColumnType(table, diffCol.target, diffCol.source, options.charLength);
						if (this.logger != null)
							this.logger.log(5, "", "[ |Q-Id]\t[{1}|{2}] The column [{0}] size has been modify from the schema.", new String[] { diffCol.source.getColumnLabel(), "META", "Schema" }, "META", "Schema");
						altered = true;
					} catch (Exception ex) {
						if (this.logger != null)
							this.logger.log(1, "", "[ |Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] size from the schema. {1}", new String[] { diffCol.source.getColumnLabel(), StringUtil.describe(ex), "META", "Schema" }, "META", "Schema");
						throw ex;
					}
				}
			}
		}

		// drop removed column.
		for (FieldMetadata field : diff.removedColumns) {
			if (this.logger != null)
				this.logger.log(5, "", "[ |Q-Id]\t[{1}|{2}] Column [{0}] in the cache can't be found from the schema.", new String[] { field.getColumnName(), "META", "Schema" }, "META", "Schema");

			if (!options.isAllowed(4)) {
				if (this.logger != null)
					this.logger.log(2, "", "[ |Q-Id]\t[{1}|{2}] Skip the drop column operation for column [{0}].", new String[] { field.getColumnName(), "META", "Schema" }, "META", "Schema");
			} else {
				try {
					// drop the missing column //
					dropColumn(table, field);
					if (this.logger != null)
						this.logger.log(5, "", "[ |Q-Id]\t[{1}|{2}] The column [{0}] has been drop from the schema.", new String[] { field.getColumnLabel(), "META", "Schema" }, "META", "Schema");
				} catch (Exception ex) {
					if (this.logger != null)
						this.logger.log(1, "", "[ |Q-Id]\t[{2}|{3}] Unable to drop the column [{0}] from the schema. {1}", new String[] { field.getColumnLabel(), StringUtil.describe(ex), "META", "Schema" }, "META", "Schema");
					throw ex;
				}
			}
		}

		return altered;
	}

	/**
	 * Adds new column to existing table to ensure column identicality.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param column The new destination column to be added.
	 * @param charLength The ratio of bytes to character for longer column length. 
	 * @throws Exception An error occurs when adding column to the table.
	 */
	protected void addColumn(SqlQuery table, FieldMetadata column, int charLength) throws Exception {
		// validate if table and columns properly specified.
		if(table == null || column == null) {
			throw new Exception("Lack of table name or the column information for adding column.");
		}
		
		// create columns to be part of the new table //
		ObjectList columnDefs = new ObjectList();
						
		// convert column to column definition.
		ColumnDefinition colDef = ColumnDefinitionFactory.fromMeta(column);
			
		// set explicit
		colDef.explicit = true;
			
		// re-set column length based on field metadata properties //
		if(column.getDataType() == Types.VARCHAR)
			colDef.length = column.getColumnSize() * charLength + "";
			
		// add the newly created column.
		columnDefs.add(colDef);
				
		// create addColumn definition.
		AddColumnsDefinition addColumn = new AddColumnsDefinition(columnDefs, false, false);
		// Unlike createTable, an added column gets neither the unsigned mapping nor the
		// DataSourceDataType override. VARCHAR is scaled by charLength in the same way.
		AlterTableCommand command = new AlterTableCommand(false, addColumn);
		command.setTable(table);
		
		SqlBuilder builder = SqlBuilder.forDialect("Sqlite");
		SqlStatement statement = new SqlStatement(Binding.of(builder.render(command)), 1);
		logQuery(logger, 4, statement.getBinding(), null);
		
		// execute the statement.
		Context ctx = null;
		ResultCursor cursor = null;
		try {
			ctx = provider.createQuery(statement);
			cursor = provider.execute(ctx, new ParameterList(), 0);
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					// don't do anything.
				}
			}
			if(ctx != null) {
				try {
					ctx.close(); 
				} catch(Exception e) {
					// don't do anything.
				}
			}
		}
	}

	/**
	 * Changes the type of the destination table column.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param oldColumn The old column's data type.
	 * @param newColumn The new column's data type.
	 * @param charLength The ratio of bytes to character for longer column length. 
	 * @throws Exception An error occurs when modifying column.
	 */
	protected void changeColumnType(SqlQuery table, FieldMetadata oldColumn, FieldMetadata newColumn, int charLength) throws Exception {
		// validate if table and columns properly specified.
		if(table == null || oldColumn == null || newColumn == null) {
			throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
		}
						
		// convert column to column definition.
		ObjectList list = new ObjectList();
		// Here oldColumn is the destination column and newColumn the source one. The source
		// definition is used, but under the destination's column name, so this statement changes
		// the type or size and never renames.
		ColumnDefinition colDef = ColumnDefinitionFactory.fromMeta(newColumn);

		// instead of using new column name, use the old one.
				
		colDef.name = oldColumn.getColumnName();
		
		// re-set column length based on field metadata properties //
		if(newColumn.getDataType() == Types.VARCHAR) {
			// VARCHAR is scaled as in createTable. For DECIMAL a larger destination precision or
			// scale is kept, so the column never shrinks: a destination DECIMAL(12,4) against a
			// source DECIMAL(10,2) keeps 12 and 4.
			colDef.length = newColumn.getColumnSize() * charLength + "";
		} else if(newColumn.getDataType() == Types.DECIMAL) {
			// take only the highest column length.
			if(oldColumn.getPrecision() > newColumn.getPrecision())
				colDef.length = oldColumn.getPrecision() + "";
			// take only the highest column scale.
			if(oldColumn.getScale() > newColumn.getScale())
				colDef.scale = oldColumn.getScale() + "";
		}
		
		// add the column to the list.
		list.add(colDef);

		// create modifyColumn definition.
		ModifyColumnsDefinition modifyColumn = new ModifyColumnsDefinition(list);
		AlterTableCommand command = new AlterTableCommand(null);
		command.setTable(table);
		command.setDefinition(modifyColumn);
		
		SqlBuilder builder = SqlBuilder.create();
		builder.append(command);

		// create the statement.
		SqlStatement statement = new SqlStatement(Binding.of(builder.toSql()), 1);
		logQuery(logger, 4, statement.getBinding(), null);
		
		// execute the statement.
		Context ctx = null;
		ResultCursor cursor = null;
		try {
			ctx = provider.createQuery(statement);
			cursor = provider.execute(ctx, new ParameterList(), 0);
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					// don't do anything.
				}
			}
			if(ctx != null) {
				try {
					ctx.close(); 
				} catch(Exception e) {
					// don't do anything.
				}
			}
		}
	}

	/**
	 * Changes the destination table column name.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param oldColumn The old column's name.
	 * @param newColumn The new column's name.
	 * @throws Exception An error occurs when modifying column.
	 */
	protected void renameColumn(SqlQuery table, FieldMetadata oldColumn, FieldMetadata newColumn) throws Exception {
		// validate if table and columns properly specified.
		if(table == null || oldColumn == null || newColumn == null) {
			throw new Exception("Lack of the table name or the column information for changing column name.");
		}
						
		// convert the old and new column names to ColumnNode //
		ColumnNode oldColNode = new ColumnNode(oldColumn.getColumnName());
		// The destination's current column name is renamed to the source column's label.
		ColumnNode newColNode = new ColumnNode(newColumn.getColumnLabel());
				 
		// create the rename definition.
		RenameColumnCommand renameColumnDefinition = new RenameColumnCommand(oldColNode, newColNode);
		AlterTableCommand command = new AlterTableCommand(null);
		command.setTable(table);
		command.setDefinition(renameColumnDefinition);
		
		SqlBuilder builder = SqlBuilder.create();
		builder.append(command);

		// create the statement.
		SqlStatement statement = new SqlStatement(Binding.of(builder.toSql()), 1);
		
		// execute the statement.
		Context ctx = null;
		ResultCursor cursor = null;
		try {
			ctx = provider.createQuery(statement);
			cursor = provider.execute(ctx, new ParameterList(), 0);
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					// don't do anything.
				}
			}
			if(ctx != null) {
				try {
					ctx.close(); 
				} catch(Exception e) {
					// don't do anything.
				}
			}
		}
	}

	/**
	 * Drops the specified column from the table.
	 * @param table The <see cref="SqlQuery"/> object that contains the table's metadata to be processed.
	 * @param column The old destination column to be dropped.
	 * @throws Exception An error occurs when dropping column from the destination table.
	 */
	protected void dropColumn(SqlQuery table, FieldMetadata column) throws Exception {
		// validate if table and columns properly specified.
		String columnName = column.getColumnName();
		// The column must not be null, because it is read before these checks.
		if(table == null || StringUtil.isEmpty(columnName)) {
			throw new Exception("Lack of the table name or the column name for dropping column.");
		}

		// create a column definition.
		ColumnDefinition colDef = new ColumnDefinition();
		ObjectList list = new ObjectList();
		list.add(colDef);
		
		// set the column name
		colDef.name = columnName;
				 
		// drop the column.
		DropColumnsDefinition dropColumn = new DropColumnsDefinition(list, false);
		AlterTableCommand command = new AlterTableCommand(false, dropColumn);
		command.setTable(table);
		
		SqlBuilder builder = SqlBuilder.forDialect("Sqlite");
		SqlStatement statement = new SqlStatement(Binding.of(builder.render(command)), 1);
		logQuery(logger, 4, statement.getBinding(), null);
		
		// execute the statement.
		Context ctx = null;
		ResultCursor cursor = null;
		try {
			ctx = provider.createQuery(statement);
			cursor = provider.execute(ctx, new ParameterList(), 0);
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					// don't do anything.
				}
			}
			if(ctx != null) {
				try {
					ctx.close(); 
				} catch(Exception e) {
					// don't do anything.
				}
			}
		}
	}

	/**
	 * Compares two column data types from different source and returns if one is compatible with other.
	 * @param oldColumn The old destination column to be compared.
	 * @param newColumn The new destination column to be compared.
	 * @return The differences between two column's data types.
	 */
	protected int compareColumnTypes(FieldMetadata oldColumn, FieldMetadata newColumn) {
		int oldColumnType = oldColumn.getDataType();
		int newColumnType = newColumn.getDataType();
				
		// These lists are ordered from narrowest to widest. isOrderedAfter compares list
		// positions, so reordering or inserting entries changes which differences are reported.
		if(this.integralTypes == null) {
			this.integralTypes = new ArrayList<Integer>();
			this.integralTypes.add(java.sql.Types.TINYINT);
			this.integralTypes.add(java.sql.Types.SMALLINT);
			this.integralTypes.add(java.sql.Types.INTEGER);
			this.integralTypes.add(java.sql.Types.BIGINT);
		}
		if(this.floatingTypes == null) {
			this.floatingTypes = new ArrayList<Integer>();
			this.floatingTypes.add(java.sql.Types.FLOAT);
			this.floatingTypes.add(java.sql.Types.DOUBLE);
		}
				
		// exclude from comparison if types are similar
		// type difference can also be due to driver difference
		if(oldColumnType != newColumnType) {
			// Types are compared only within one family, so a change across families, such as
			// VARCHAR to INTEGER, yields 0 and is never flagged. Within a family, 2 means the
			// source type sits later in the list than the destination's, e.g. a source BIGINT
			// against a destination INTEGER.
			if(this.integralTypes.contains(oldColumnType) && this.integralTypes.contains(newColumnType)) {
				if(this.isOrderedAfter(oldColumnType, newColumnType, this.integralTypes))
					return 2;
			} else if(this.floatingTypes.contains(oldColumnType) && this.floatingTypes.contains(newColumnType)) {
				if(this.isOrderedAfter(oldColumnType, newColumnType, this.floatingTypes))
					return 2;
			}
		}
		return 0;
	}

		
	/**
	 * Compares the length of two column's size from different source and returns if one is smaller than other.
	 * @param oldColumn The old destination column to be compared.
	 * @param newColumn The new destination column to be compared.
	 * @param charLength The ratio of bytes to character for longer column length.
	 * @return The differences between two column sizes.
	 */
	protected int checkColumnSize(FieldMetadata oldColumn, FieldMetadata newColumn, int charLength) {
		// if data type are not the same don't bother to compare size //
		int columnType = oldColumn.getDataType();
		// Sizes are compared only when both columns share one type; a type mismatch is left to
		// compareColumnTypes. The result is 1 when the source needs more room than the destination
		// has.
		if(columnType != newColumn.getDataType()) {
			return 0;
		}
		
		int returnVal = 0;
		// compare size only for scalar values.
		switch(columnType) {
			case Types.DECIMAL :
				// if old column has bigger length, or has bigger scale, set as different.
				if(oldColumn.getPrecision() > newColumn.getPrecision() ||
					oldColumn.getScale() > newColumn.getScale())
					returnVal = 1;
				break;
					
			case Types.VARCHAR :
				 // only set as difference if old column had bigger length.
				if(oldColumn.getColumnSize() > newColumn.getColumnSize() / charLength)
					returnVal = 1;
				break;

			case Types.DOUBLE :
			case Types.FLOAT :
					// if old column has bigger length, set as different.
				if(oldColumn.getPrecision() > newColumn.getPrecision())
					returnVal = 1;
				break;
			}		
			
		return returnVal;
	}
	
	/**
	 * Compares two different column.
	 * @param oldColumn The old destination column to be compared.
	 * @param newColumn The new destination column to be compared.
	 * @param options <see cref="TransferOptions"/> which defined the current bulk copy operation.
	 * @return The <see cref="ColumnDiff"/> which defined the differences between two column's metadata.
	 */
	protected ColumnDiff compareColumns(FieldMetadata oldColumn, FieldMetadata newColumn, TransferOptions options) {
		// Callers pass the source column as oldColumn and the destination column as newColumn.
		// Flag 4 is set when the destination still carries the source's underlying column name but
		// not its label, so the column was matched by name only. Type flag 2 and size flag 1 are
		// OR-ed in after it.
		int diff = 0;
		
		String dbName = oldColumn.getColumnName();
		String currentName = oldColumn.getColumnLabel();
		String name = newColumn.getColumnName();

		// compare names.
		if(!ColumnUtils.namesMatch(currentName, name, options.caseSensitive) && 
		    ColumnUtils.namesMatch(dbName, name, options.caseSensitive))
		    diff = diff | 4;
		
		// compare data types.
		diff = diff | compareColumnTypes(oldColumn, newColumn);

		// compare sizes.
		diff = diff | checkColumnSize(oldColumn, newColumn, options.charLength);

		// return the resultant diff.
		return new ColumnDiff(oldColumn, newColumn, diff);
	}

	/**
	 * Logs a message using the associated logger.
	 * @param level The log level.
	 * @param prefix The log prefix.
	 * @param message The message to write to the log.
	 * @param args List of parameters associated to the message format.
	 */
	protected void log(int level, String prefix, String message, String[] args) {
		if(this.logger != null)
			this.logger.log(level, prefix, message, args);				
	}

	/**
	 * Formats parameters in string buffer as key value pair, separated by comma(s).
	 * @param parameters The parameters to format.
	 * @return outStr containing the name(s)=value(s) separated by comma or empty string if parameters found was null.
	 */
	protected static String formatArgs(ParameterList parameters) {
		StringBuffer outStr = new StringBuffer();
		if(parameters != null) {
			int index = 1;
			Iterator paramEnum = parameters.iterator();
			while(paramEnum.hasNext()) {
				DataParameter param = (DataParameter)paramEnum.next();
				if(outStr.length() > 0)
					outStr.append(",");
				// Unnamed parameters are named by their position starting at 1, and null values
				// print as 'NULL'. For example, an unnamed 5 followed by a parameter code with
				// value x gives p1='5',code='x'.
				String name = param.getName() == null ? "p" + index : param.getName();
				String value = param.getStringValue();
				if(value == null)
					value = "NULL";
				outStr.append(name).append("=") .append("'") .append(value) .append("'");
				
				index++;
			}
		}
		return outStr.toString();
	}
	
	/**
	 * Logs a query on the specified logger with the specified query string.
	 * @param logger The logger to use for logging.
	 * @param level The log level.
	 * @param statement The query string to log.
	 * @param parameters A <code>ParameterList</code> containing all the parameter of the specified query to log.
	 */
	protected static void logQuery(ConnectionLogger logger, int level, Binding statement, ParameterList parameters) {
		if(logger == null || statement == null)
			return;
		
		StringBuffer message = new StringBuffer();
		message.append(Messages.format("Executing cache query: [{0}]", new Object[] { statement.getText() }));

		// A null parameter list formats as an empty string, so the Args part is left out.
		String args = formatArgs(parameters);
		if(!StringUtil.isEmpty(args))
			message.append(" ") .append(Messages.format("Args: [{0}].",  new Object[] { args }));
			
		logger.log(level, "[ |Q-Id]\t[META|Cache ] ", message.toString(), "META", "Cache ");
	}
	
	/**
	 * Optimize per-row action based on the primary key of the target table.
	 * @param logger The logger to use.
	 * @param table The target table.
	 * @param state The job's state object.
	 * @param action The current action to optimize.
	 * @param options The <see cref="TransferOptions"/> for this table.
	 * @return The new optimized action based on state of the target table. 
	 */
	private static int optimizeAction(ConnectionLogger logger, SqlQuery table, TableState state, int action, TransferOptions options) {
		// optimize only if current action is update or insert.
		if(action != BulkUpdateAction.ACTION_UPDATE &&
		    action != BulkUpdateAction.ACTION_UPSERT)
			return action;

		// a created or truncated table is written as insert only, unless optimization is forced //
		if((state.created == true  || 
			state.truncated == true) && options.forceOptimize == false)
			return BulkUpdateAction.ACTION_INSERT_ONLY;

		// optimize for insert only if there's no primary key //
		boolean hasPk = false;
		// Reached only for update or upsert on a table that was neither created nor truncated in
		// this job, or when forceOptimize is set. forceOptimize skips only the shortcut above, not
		// this key check. It relies on state.columns having been resolved by execute.
		for (FieldMetadata col : state.columns) {
			if (col.isPrimaryKey() == true) {
				hasPk = true;
				break;
			}
		}

		if (hasPk == false) {
			// log the message if appropriate. //
			if (logger != null)
				logger.log(5, "[ |Q-Id]\t[SQL |Transc] ", "Optimize the action to Insert Only since there's no primary key found in the table '" + table.getQuotedName('[', ']') + "'", "SQL ", "Transc");
			return BulkUpdateAction.ACTION_INSERT_ONLY;
		} else {
			return action;
		}
	}

	private SchemaDiff diffSchema(FieldMetadata[] columns, FieldMetadata[] originalColumns, TransferOptions options) throws Exception {
		// store the returned value here.
		List<FieldMetadata> addedColumnList = new ArrayList<FieldMetadata>();
		List<ColumnDiff> changedColumnList = new ArrayList<ColumnDiff>();

		// create new table structure from original column.
		TableStructure structure = new TableStructure(originalColumns);

	  // check for changed and added columns.
		for (FieldMetadata field : columns) {
			// A source column is matched by label first, then by name. Each matched destination
			// column is removed from structure, so the columns left afterwards are exactly the
			// destination columns that no source column matched, and they become removedColumns.
			int idx = ColumnUtils.findColumnIndex(originalColumns, field.getColumnLabel(), options.caseSensitive);
			if(idx == -1)
				idx = ColumnUtils.findColumnIndex(originalColumns, field.getColumnName(), options.caseSensitive);
			
			if(idx > -1) {
				// compare the column.
				FieldMetadata tableColumn = originalColumns[idx];
				// The source column is passed first. Only differences with a non-zero flag are
				// kept.
				ColumnDiff diffCol = this.compareColumns(field, tableColumn, options);
				
				// remove the column from the existing schema.
				structure.removeColumn(tableColumn);
				
				// if any property is different, add to diff.
				if(diffCol.flags > 0)
					changedColumnList.add(diffCol);
			} else {
				addedColumnList.add(field);
			}
		}
		
		// create new diff.
		SchemaDiff diff = new SchemaDiff();
		diff.addedColumns = addedColumnList.toArray(new FieldMetadata[addedColumnList.size()]);
		diff.changedColumns = changedColumnList.toArray(new ColumnDiff[changedColumnList.size()]);
		diff.removedColumns = structure.getColumns();
				
		return diff;
	}
	
	/**
	 * Creates an instance of RowTransfer object based on the options and write mode.
	 * @param options The options defining this transfer.
	 * @return An instance of AbstractBatchWrite object implementing the writing algorithm.
	 */
	private AbstractBatchWriter createRowTransfer(TransferOptions options, int writeMode) throws Exception {
		// Option 2 selects a bulk writer by mode, and option 4 selects row-by-row writing, which
		// ignores the mode. ACTION_NONE and unknown modes fail in the default branch.
		if (options.isEnabled(2)) {
			// initialize row transfer based on writeMode parameter specified //
			switch (writeMode) {
				case BulkUpdateAction.ACTION_UPDATE :
					return new BulkUpdateWriter(provider, this.logger, this.logLevel);

				case BulkUpdateAction.ACTION_UPSERT :
					return new BulkMergeWriter(provider, this.logger, this.logLevel);

				case BulkUpdateAction.ACTION_INSERT_ONLY : // create insert row transfer. 
					return new BulkInsertWriter(provider, this.logger, this.logLevel);

				case BulkUpdateAction.ACTION_MERGE :
					return new BulkCopyTempTable(provider, this.logger, this.logLevel);

				case BulkUpdateAction.ACTION_REPLACE :
					return new BulkTempTableInserter(provider, this.logger, this.logLevel);
				default:
					throw new Exception("Unable the transfer rows because the 'Bulk Write Mode' is not supported.");
			}
		} else if (options.isEnabled(4)) {
			return new RowByRowWriter(provider, this.logger, this.logLevel);
		}
			
		throw new Exception("Unable the transfer rows because the 'Bulk Transfer Action' is not supported.");
	}
	
	/**
	 * This method is responsible for encoding columns that will be used by this table.
	 * @param columns The original source columns.
	 * @param originalColumns The original column of destination table which may not exist.
	 * @param options The <see cref="TransferOptions"/> instance specifying the conditions for encoding.
	 * @return The reconciled columns.
	 * @throws Exception
	 */
	private FieldMetadata[] reconcileColumns(FieldMetadata[] columns, FieldMetadata[] originalColumns, TransferOptions options) throws Exception {

		// if no table found or no columns found, return columns originally set.		
		if(originalColumns == null || originalColumns.length == 0) 
			return this.cloneColumns(columns);
						
		// With option 1 both enabled and allowed, the source columns are used unchanged, as for a
		// missing table.
		if (options.isEnabled(1) && options.isAllowed(1)) { 		
			return this.cloneColumns(columns);
		}

		// create diff of current schema.
		SchemaDiff diff = diffSchema(columns, originalColumns, options);
		
		// start from the original columns //
		TableStructure structure = new TableStructure(originalColumns);
						
		// add new columns..
		for(FieldMetadata field : diff.addedColumns) {
			// As in alterTable, a new column without permission 2 fails the job. This method only
			// builds the list in memory and runs no DDL.
			if(!options.isAllowed(2))
				throw UnsupportedException.create("", "Unable to cache data. The table schema has been modified.", new Object[0]);
			
			// add missing column //
			structure.addColumn(field);
		}
				
		// modify existing columns.
		for(ColumnDiff diffCol : diff.changedColumns) {
			// check if name are different //
			if(diffCol.hasFlag(4)) {					
				// Don't rename the Column
				if(!options.isAllowed(8)) {
					// Skipping a rename also skips the type and size handling for this column.
					continue;
				} 
				else {
					FieldMetadata targetColumn = diffCol.target;
					int idx = structure.indexOf(targetColumn);
					if(idx > -1) {
						structure.replaceColumn(idx, 
												FieldMetadata.copyWith(targetColumn, 
												  targetColumn.getCatalogName(), 
												  targetColumn.getSchemaName(), 
												  targetColumn.getOwnerName(), 
												  targetColumn.getTableName(), 
												  targetColumn.getTableLabel(), 
												  targetColumn.getColumnName(), 
												  targetColumn.getColumnLabel(), 
												  targetColumn.getDataType(), 
												  targetColumn.getTypeName(), 
												  targetColumn.getColumnSize(), 
												  targetColumn.getPrecision(), 
												  targetColumn.getScale(), 
												  targetColumn.getDefaultValue(), 
												  targetColumn.isNullable(), 
												  targetColumn.isAutoIncrement(), 
												  targetColumn.isReadOnly(), 
												  targetColumn.isUnique(), 
												  targetColumn.isPrimaryKey(), 
												  targetColumn.isHidden(), 
												  targetColumn.isComputed(), 
												  targetColumn.getDescription()));
					}
				}
			}
			
			// check whether length/precision is different. //
			int colSize;
			// VARCHAR sizes are scaled by charLength as createTable does, e.g. 40 with charLength
			// 4 becomes 160.
			if(diffCol.source.getDataType() == Types.VARCHAR)
				colSize = diffCol.source.getColumnSize() * options.charLength;
			else 
				colSize = diffCol.source.getColumnSize();
			
			// modify column data type //
			if(diffCol.hasFlag(2)) {
				// don't alter if user doesn't have permission for this type of update.
				if(!options.isAllowed(32))
					continue;				

				FieldMetadata targetColumn = diffCol.target;
				int idx = structure.indexOf(targetColumn);
				if(idx > -1) {
					// The destination entry takes the source's type, type name, scaled size,
					// precision and scale. It keeps its own names, default, nullability and key
					// flags.
					structure.replaceColumn(idx, 
											FieldMetadata.copyWith(targetColumn, 
											  targetColumn.getCatalogName(), 
											  targetColumn.getSchemaName(), 
											  targetColumn.getOwnerName(), 
											  targetColumn.getTableName(), 
											  targetColumn.getTableLabel(), 
											  targetColumn.getColumnName(), 
											  targetColumn.getColumnLabel(), 
											  diffCol.source.getDataType(), 
											  diffCol.source.getTypeName(), 
											  colSize, 
											  diffCol.source.getPrecision(), 
											  diffCol.source.getScale(), 
											  targetColumn.getDefaultValue(), 
											  targetColumn.isNullable(), 
											  targetColumn.isAutoIncrement(), 
											  targetColumn.isReadOnly(), 
											  targetColumn.isUnique(), 
											  targetColumn.isPrimaryKey(), 
											  targetColumn.isHidden(), 
											  targetColumn.isComputed(), 
											  targetColumn.getDescription()));
				}
			} else if(diffCol.hasFlag(1)) {
				// don't alter if user doesn't have permission for this type of update.
				if(!options.isAllowed(16))
					continue;
				
				FieldMetadata targetColumn = diffCol.target;
				int idx = structure.indexOf(targetColumn);
				if(idx > -1) {
					// A size change keeps the destination's type, precision and scale and replaces
					// only the size.
					structure.replaceColumn(idx, 
											FieldMetadata.copyWith(targetColumn, 
											  targetColumn.getCatalogName(), 
											  targetColumn.getSchemaName(), 
											  targetColumn.getOwnerName(), 
											  targetColumn.getTableName(), 
											  targetColumn.getTableLabel(), 
											  targetColumn.getColumnName(), 
											  targetColumn.getColumnLabel(), 
											  targetColumn.getDataType(), 
											  targetColumn.getTypeName(), 
											  colSize, 
											  targetColumn.getPrecision(), 
											  targetColumn.getScale(), 
											  targetColumn.getDefaultValue(), 
											  targetColumn.isNullable(), 
											  targetColumn.isAutoIncrement(), 
											  targetColumn.isReadOnly(), 
											  targetColumn.isUnique(), 
											  targetColumn.isPrimaryKey(), 
											  targetColumn.isHidden(), 
											  targetColumn.isComputed(), 
											  targetColumn.getDescription()));
				}
			}			
		}					
			
		// drop removed column.
		for(FieldMetadata field : diff.removedColumns) {
			// don't alter if user doesn't have permission for this type of update.
			if(!options.isAllowed(4))
				continue;
			
			// remove the column from the list, so that it won't be used for processing source data.
			structure.removeColumn(field);
		}			
	   
		// return the modified original columns.
		return structure.getColumns();
	}

	private boolean isOrderedAfter(int columnType1, int columnType2, List types) {
		// Both types are expected to be in the list. A missing one has index -1 and always
		// compares as the narrowest.
		if(types.indexOf(columnType1) > types.indexOf(columnType2))
			return true;
		return false;
	}
	
	/**
	 * Copies the columns, filling a missing label from the corresponding name.
	 * @param columns The columns to copy.
	 * @return The copied columns.
	 */
	private FieldMetadata[] cloneColumns(FieldMetadata[] columns) {
		// columns must not be null. A missing label falls back to the name, and that one value
		// becomes both name and label; the table is handled the same way. For example, name
		// "cust_id" with label "id" is copied as "id" for both.
		FieldMetadata[] targetCols = new FieldMetadata[columns.length];
		for(int i = 0; i < columns.length; i++) {
			FieldMetadata col = columns[i];
			
			String labelName = col.getColumnLabel() == null ? col.getColumnName() : col.getColumnLabel();
			String baseName = col.getTableLabel() == null ? col.getTableName() : col.getTableLabel();
			
			targetCols[i] = FieldMetadata.copyWith(col, col.getCatalogName(), col.getSchemaName(), col.getOwnerName(), baseName, baseName, labelName, labelName, 
					col.getDataType(), col.getTypeName(), col.getColumnSize(), col.getPrecision(), col.getScale(), col.getDefaultValue(), col.isNullable(), 
					col.isAutoIncrement(), col.isReadOnly(), col.isUnique(), col.isPrimaryKey(), col.isHidden(), col.isComputed(), col.getDescription());
		}
		return targetCols;
	}
}
