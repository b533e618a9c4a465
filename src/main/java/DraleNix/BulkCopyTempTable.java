/*
 * Loads a chunk of rows into a staging table that sits beside the target, merges that table into
 * the target, and then drops it. The execute method takes the staging table's shape from one of
 * two places: the source columns, created through the listener, or the target's definition,
 * created through the connector. It then prepares an insert and passes the rows to executeBulk.
 * When the connector supplies a bulk copier, addBatchRow and flushBatch buffer the rows in
 * pendingRows and load them through the copier instead of the prepared statement. The merge can
 * run inside a transaction, and the staging table is dropped in a finally block.
 */
package DraleNix;

import java.sql.PreparedStatement;
import java.util.Vector;

/**
 * The bulkCopier and pendingRows fields are set during execute and read by addBatchRow and
 * flushBatch.
 */
class BulkCopyTempTable extends AbstractBatchWriter {

	public BulkCopyTempTable(RealDbConnection connector, ConnectionLogger logger, int logLevel) {
		super(connector, logger, logLevel);
	}

	/**
	 * Returns the result of executeBulk, or an empty BatchResult if none was produced. Any
	 * exception is logged and rethrown after the staging table is dropped and the statement is
	 * closed.
	 */
	@Override
	public BatchResult execute(Chunk resultSet, SqlQuery target, FieldMetadata[] columns, Integer[] keycolumns,
			BatchOptions options) throws Exception {
		PreparedStatement statement = null;
		BatchResult result = null;
		SqlQuery tempTable = null;
		try {

			if (this.logger != null) {
				// Placeholders index into the string array, so {0} is the quoted target and {1}
				// and {2} are the two tag strings.
				this.logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ", "Begin to transfer rows into the table {0}.",
						new String[] { target.quote('[', ']'), "SQL ", "Bulk  " }, "SQL ",
						"Bulk  ");
			}

			// Creation, loading and merging all run while holding the connection object's monitor,
			// so other code that synchronizes on the same object cannot interleave with them.
			synchronized (connector.getConnection()) {
				String tempTableName = options.tempTableName;
				// A null or empty name falls back to the default suffix. The staging name is the
				// target name, an underscore and the suffix, so target Orders gives
				// Orders_cdata_temporary_table in the same catalog and schema.
				if (OsUtils.isEmpty(tempTableName)) {
					tempTableName = "cdata_temporary_table";
				}
				tempTable = new SqlQuery(target.getCatalog(), target.getSchema(),
						target.getTableName() + "_" + tempTableName);
				// Source-metadata mode builds the staging table from the chunk's own columns and
				// maps each one to its own position, so the columns and keycolumns arguments are
				// not used for the insert.
				if (options.fromSourceMetadata) {
					tempTable = createTempTable(tempTable, resultSet.getColumns(), options.tempTableFlags);
					if (this.logger != null) {
						this.logger.log(2, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ",
								"The temporary table {0} was created by source metadata. ",
								new String[] { tempTable.quote('[', ']'), "SQL ", "Bulk  " },
								"SQL ", "Bulk  ");
					}
					statement = prepare(tempTable, resultSet.getColumns(), identityMapping(resultSet.getColumns()), options);
					BatchOptions copyOptions = options.clone();
					// A negative batch size is replaced on the copy by batchCount times 500. For
					// example, batchCount 4 gives 2000.
					if (copyOptions.batchSize < 0) {
						copyOptions.batchSize = copyOptions.batchCount * 500;
					}
					// A null copier leaves the prepared-statement path in use inside addBatchRow
					// and flushBatch.
					this.bulkCopier = this.connector.createBulkCopier(options);
					if (this.bulkCopier != null) {
						this.bulkCopier.setTable(tempTable);
						this.bulkCopier.setColumns(resultSet.getColumns());
						if (this.logger != null) {
							this.logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ",
									"Use the BulkCopy mode to insert data to temporary table {0}",
									new String[] { this.bulkCopier.getTableName(), "SQL ", "Bulk  " },
									"SQL ", "Bulk  ");
						}
					}
					try {
						// The staging table is unlocked only for the load and is locked again in
						// the finally block, even when executeBulk throws.
						this.connector.unlockTable(tempTable);
						result = executeBulk(statement, resultSet, resultSet.getColumns(), identityMapping(resultSet.getColumns()),
								copyOptions);
					} finally {
						this.connector.lockTable(tempTable);
					}

				} else {
					// Destination-metadata mode has the connector build the staging table from the
					// target's definition, and the insert uses the caller's columns and keycolumns
					// mapping.
					tempTable = this.connector.createTempTable(target, tempTable, true);
					if (this.logger != null) {
						this.logger.log(2, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ",
								"The temporary table {0} was created by destination metadata. ",
								new String[] { tempTable.quote('[', ']'), "SQL ", "Bulk  " },
								"SQL ", "Bulk  ");
					}
					statement = prepare(tempTable, columns, keycolumns, options);

					BatchOptions copyOptions = options.clone();
					if (copyOptions.batchSize < 0) {
						copyOptions.batchSize = copyOptions.batchCount * 500;
					}

					this.bulkCopier = this.connector.createBulkCopier(options);
					if (this.bulkCopier != null) {
						this.bulkCopier.setTable(tempTable);
						// Here the copier's columns come from mapping columns through keycolumns
						// rather than from the chunk.
						this.bulkCopier.setColumns(ColumnUtils.mapColumns(columns, keycolumns));
						if (this.logger != null) {
							this.logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ",
									"Use the BulkCopy mode to insert data to temporary table {0}",
									new String[] { this.bulkCopier.getTableName(), "SQL ", "Bulk  " },
									"SQL ", "Bulk  ");
						}
					}
					try {
						this.connector.unlockTable(tempTable);
						result = executeBulk(statement, resultSet, columns, keycolumns, copyOptions);
					} finally {
						this.connector.lockTable(tempTable);
					}
				}
				
				if (this.logger != null) {
					// result can still be null at this point, in which case the count is logged as
					// 0.
					this.logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Temporary Table Mode] ",
							"{0} row(s) is inserted into the temporary table {1}",
							new String[] { result == null ? "0" : result.rowCount + "",
									tempTable.quote('[', ']'), "SQL ", "Bulk  " },
							"SQL ", "Bulk  ");
				}

				// The merge is reached only if the load did not throw. An exception skips it and
				// goes straight to the catch block.
				mergeTempTable(tempTable, target, options.useTransaction);
				if (this.logger != null) {
					this.logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Temporary Table Mode] ", "Merge rows from table {0} to {1}",
							new String[] { tempTable.quote('[', ']'), target.quote('[', ']'), "SQL ", "Bulk  " },
							"SQL ", "Bulk  ");
				}
			}
			
			if (this.logger != null) {
				this.logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Temporary Table Mode] ",
						"{0} row(s) is inserted/updated into the table {1}.",
						new String[] { result == null ? "0" : result.rowCount + "",
								target.quote('[', ']'), "SQL ", "Bulk  " },
						"SQL ", "Bulk  ");
			}
		} catch (Exception ex) {

			if (this.logger != null) {
				this.logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [Temporary Table Mode] ", "Unable to transfer rows. " + OsUtils.describe(ex),
						"SQL ", "Bulk  ");
			}
			throw ex;
		} finally {
			// tempTable holds a value as soon as the name is built, so a drop is attempted even if
			// creation failed. A drop failure is only logged, so the exception already in flight
			// still reaches the caller.
			if (tempTable != null) {
				try {
					ColumnUtils.dropTable( (DataProvider) this.connector, tempTable);
					if (this.logger != null) {
						this.logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ",
								"The temporary table {0} is deleted.",
								new String[] { tempTable.quote('[', ']'), "SQL ", "Bulk  " },
								"SQL ", "Bulk  ");
					}
				} catch (Exception dropError) {
					if (this.logger != null) {
						this.logger.log(2, "[ |Q-Id]\t[{2}|{3}] [Temporary Table Mode] ",
								"Unable to delete the temporary table: {0}. Error: {1}",
								new String[] { tempTable.quote('[', ']'), OsUtils.describe(dropError), "SQL ",
										"Bulk  " },
								"SQL ", "Bulk  ");
					}
				}

			}
			// The statement is closed after the drop attempt. It stays null if the failure came
			// before prepare.
			if (statement != null) {
				statement.close();
			}
		}

		if (result == null) {
			result = new BatchResult();
		}
		return result;
	}

	@Override
	protected String buildSql(SqlQuery target, FieldMetadata[] columns, Integer[] columnIndexes, BatchOptions options)
			throws Exception {
		ObjectList colValues = new ObjectList();
		for (int cidx = 0; cidx < columns.length; cidx++) {
			if (columnIndexes[cidx] != -1) {
				colValues.add(new ColumnNode(columns[(columnIndexes[cidx]).intValue()].getColumnName(),
						new Constant("@p" + (cidx + 1))));
			}
		}
		QueryBuilder builder = new QueryBuilder(null);
		builder.setTable(target);
		builder.setValues(colValues);
		return this.connector.renderQuery(builder);
	}

	/**
	 * With a copier, turns the buffered rows into a cursor shaped by the copier's column map,
	 * loads it, reports the buffered count as rowCount and clears the buffer. With nothing
	 * buffered, it returns a fresh result without loading anything.
	 */
	@Override
	protected BatchResult flushBatch(PreparedStatement stmt) throws Exception {
		if (bulkCopier == null) {
			return super.flushBatch(stmt);
		}
		BatchResult result = null;

		try {
			result = new BatchResult();
			if ((this.pendingRows != null) && (this.pendingRows.size() > 0))
			{
				ResultCursor dataset = new Pipeline( (EngineConnection) this.connector.connectionSettings, null).load(bulkCopier.getColumnMap(), this.pendingRows).build();
				RowSource reader = new RowSource(dataset, this.connector.connectionSettings);

				bulkCopier.load(reader);
				// The count is read before clear, which would otherwise make it 0.
				result.rowCount = this.pendingRows.size();
				this.pendingRows.clear();
			}
		}
		catch (Throwable error) {
			throw error;
		}

		return result;
	}

	/**
	 * With a copier, copies each row value by value into a new Vector and appends it to
	 * pendingRows, creating the buffer on first use. Nothing reaches the database until
	 * flushBatch.
	 */
	@Override
	protected void addBatchRow(PreparedStatement stmt, Object[] row) throws Exception
	{
		if (bulkCopier == null) {
			super.addBatchRow(stmt, row);
		} else {
			if (this.pendingRows == null) {
				this.pendingRows = new Vector<>();
			}
			Vector list = new Vector<>();
			for (int cidx = 0; cidx < row.length; cidx++) {
				list.add(row[cidx]);
			}
			this.pendingRows.add(list);
		}
	}

	/**
	 * With transacted false, the merge runs under the connection's current commit mode. With it
	 * true, auto-commit is suspended, a transaction is begun and the merge is committed or rolled
	 * back. A rollback failure is only logged, and the merge's own exception is still thrown.
	 */
	private void mergeTempTable(SqlQuery tempTable, SqlQuery target, boolean transacted) throws Exception
	{
		boolean saved = false;

		if (transacted) {
			saved = suspendAutoCommit();
		}
		if (transacted) {
			this.connector.beginTransaction();
		}
		try
		{
			this.connector.mergeTable(tempTable, target);
			if (transacted) {
				this.connector.commitTransaction();
			}
		} catch (Exception ex) {
			if (transacted) {
				try
				{
					this.connector.rollbackTransaction();
				} catch (Exception rollbackError) {
					if (this.logger != null) {
						this.logger.log(1, "[ |Q-Id]\t[SQL |Bulk  ] ", "Unable to rollback transaction. Error: " + OsUtils.describe(rollbackError),
								"SQL ", "Bulk  ");
					}

				}

			}

			throw ex;
		}
		finally
		{
			// Auto-commit is resumed only when suspendAutoCommit reported true.
			if ((transacted) && (saved)) resumeAutoCommit();
		}
	}

	/**
	 * Drops any table of the same name first and only logs a failure there, so creation still goes
	 * ahead. It then has the listener create the table from the given columns and flags, and
	 * returns the same query object.
	 */
	private SqlQuery createTempTable(SqlQuery tempTable, FieldMetadata[] columns, int createFlags) throws Exception
	{
		try {
			ColumnUtils.dropTable( (DataProvider) this.connector, tempTable);
			if (this.logger != null)
				this.logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ", "The temporary table {0} was dropped.",
						new String[] { tempTable.quote('[', ']'), "SQL ", "Bulk  " }, "SQL ", "Bulk  ");
		} catch (Exception dropError) {
			if (this.logger != null)
				this.logger.log(2, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ", "Unable to drop the temporary table {0}.",
						new String[] { tempTable.quote('[', ']'), "SQL ", "Bulk  " }, "SQL ", "Bulk  ");
		}
		this.listener.createTable(tempTable, columns, createFlags);
		if (this.logger != null) {
			this.logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Temporary Table Mode] ", "The temporary table {0} was created.",
					new String[] { tempTable.quote('[', ']'), "SQL ", "Bulk  " }, "SQL ", "Bulk  ");
		}

		return tempTable;
	}

	// Maps every column to its own position.
	private Integer[] identityMapping(FieldMetadata[] columns) {
		// For three columns the result is {0, 1, 2}.
		Integer[] columnIndexes = new Integer[columns.length];
		for (int cidx = 0; cidx < columns.length; cidx++) {
			columnIndexes[cidx] = cidx;
		}
		return columnIndexes;
	}

	/**
	 * Copier for the current execute call. Null means rows go through the prepared statement.
	 */
	private BulkCopier bulkCopier;
	/**
	 * Rows buffered for the copier, each a Vector of column values in the order the row supplied
	 * them.
	 */
	private Vector<Vector> pendingRows;

}
