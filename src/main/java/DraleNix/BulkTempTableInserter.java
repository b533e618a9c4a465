/*
 * Writes a chunk of rows into a target table by staging them in a temporary table. execute creates
 * the staging table, fills it through executeBulk, then either copies its rows into the target or
 * renames it to become the target, and finally drops it. When the connector supplies a bulk
 * copier, the overridden addBatchRow and flushBatch buffer rows in memory and write them through
 * the copier instead of the prepared statement. The bulkCopier and pendingRows fields carry that
 * state between calls, and the whole sequence runs while holding the monitor of the connector's
 * connection object.
 */
package DraleNix;

import java.sql.PreparedStatement;
import java.util.Vector;

// 1. copy the rows into temp table
// 2. insert the temp data into target table
// 3. delete temp table
class BulkTempTableInserter extends AbstractBatchWriter
{
  /**
   * Replaced on every execute call with whatever the connector returns; while it is null,
   * addBatchRow and flushBatch fall back to the superclass's prepared-statement batching.
   */
  private BulkCopier bulkCopier;
  /**
   * Rows buffered in copier mode, each a Vector of one row's values in column order; created on
   * first use and emptied only after a successful copier write.
   */
  private Vector<Vector> pendingRows;
  
  public BulkTempTableInserter(RealDbConnection connector, ConnectionLogger logger, int logLevel)
  {
    super(connector, logger, logLevel);
  }
  
  @Override
  public BatchResult execute(Chunk chunk, SqlQuery table, FieldMetadata[] columns, Integer[] mapping, BatchOptions options) throws Exception
  {
    BatchResult result = null;
    PreparedStatement ps = null;
    // options.tableName is used only as a suffix on the target's name, in the target's catalog and
    // schema; for a target named Orders with no tableName, the staging table is
    // Orders_acme_temporary_table.
    String tempTableName = options.tableName; 
    if (StringUtil.isEmpty(tempTableName)) tempTableName = "acme_temporary_table";
    SqlQuery tempTable = new SqlQuery(table.getCatalog(), table.getSchema(), table.getName() + "_" + tempTableName);

    try
    {
      if (logger != null)
      {
        logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Begin to transfer rows into the table {0}.", new String[] { table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
      }
      
      // hold the connection lock while the temporary table is in use
      synchronized (connector.getConnection())
      {
        // create temp table
        tempTable = createTempTable(tempTable, columns, true, options.tempTableFlags);
        // create prepared statement
        ps = prepare(tempTable, columns, mapping, options);
        
        // insert into temp 
        BatchOptions copyOptions = options.clone();
        // Clamping a clone keeps the caller's options unchanged; moveTempTableToTarget below still
        // receives the original options.
        if (copyOptions.startRow < 0) copyOptions.startRow = 0;
        
        // A null copier is allowed and means the staging table is filled row by row through the
        // prepared statement.
        bulkCopier = connector.createBulkCopier(options);
        if (bulkCopier != null)
        {
          bulkCopier.setTarget(tempTable);
          bulkCopier.setColumnMap(ColumnUtils.buildColumnMap(columns, mapping));
          if (logger != null)
          {
          	logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Use the BulkCopy mode to insert data to temporary table {0}", new String[] { bulkCopier.getTableName(), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
          }
        }

        try
        {
          // The staging table is unlocked only for the duration of the load; the finally block
          // relocks it even when executeBulk throws.
          connector.unlockTable(tempTable);
          // result may be null, so the logs print 0 for it and the end of the method substitutes
          // an empty BatchResult.
          result = this.executeBulk(ps, chunk, columns, mapping, copyOptions);
        }
        finally
        {
          connector.lockTable(tempTable);
        }

        if (logger != null)
        {
          logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "{0} row(s) is inserted into the temporary table {1}", new String[] { (result == null ? "0" : result.rowCount + ""), tempTable.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
        }

        // copy or move temp table
        this.moveTempTableToTarget(tempTable, table, chunk.getColumns(), options);
        
        // The count reported for the target is the staging-table count; the copy or rename step
        // returns no count of its own.
        if (logger != null)
        	logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "{0} row(s) is inserted into the table {1}.", new String[] { (result == null ? "0" : result.rowCount + ""), table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");

        // delete temp table
        if (tempTable != null)
        {
          // A failed drop is only logged at level 2, so a completed transfer is not turned into an
          // error.
          try
          {
            ColumnUtils.dropTable((DataProvider)connector, tempTable);
            if (logger != null)
            {
              logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} is deleted.", new String[] { tempTable.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
            }
          }
          catch (Exception e)
          {
            if (logger != null)
            {
              logger.log(2, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Unable to delete the temporary table: {0}. Error: {1}", new String[] { tempTable.toQuotedName('[', ']'), StringUtil.formatException(e), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
            }
          }
        }
      } // end of connector lock
    }
    catch (Exception e)
    {
      // Any failure is logged and rethrown unchanged; the staging table is then left in place, and
      // the next run's createTempTable drops it before recreating it.
      if (logger != null)
      {
        logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [Insert Temporary Table Mode] ", "Unable to transfer rows. " + StringUtil.formatException(e), "SQL ", "Bulk  ");
      }
      throw e;
    }
    finally
    {
    	// ps is still null if the failure happened before prepare returned.
    	if (ps != null)
    	{
    		ps.close();
    	}
    }
    
    // Callers always receive a BatchResult, never null.
    if (result == null) result = new BatchResult();
    return result;
  }
  
  /**
   * Gets insert SQL.
   */
  @Override
  protected String buildSql(SqlQuery table, FieldMetadata[] columns, Integer[] mapping, BatchOptions options) throws Exception
  {
    // Each column index i whose mapping is not -1 yields a column named by columns[mapping[i]],
    // bound to the placeholder @p(i+1). For mapping {2, -1, 0}, columns[2] gets @p1 and columns[0]
    // gets @p3, so placeholder numbers follow i and keep gaps. The loop runs over columns.length,
    // so mapping must be at least that long.
    ObjectList allColumns = new ObjectList();
    for (int i = 0; i < columns.length; ++i)
    {
      if (mapping[i].intValue() != -1)
      {
        allColumns.add(new ColumnNode(columns[mapping[i].intValue()].getColumnName(), new LiteralValue("@p" + (i + 1))));
      }
    }
    SqlBuilder statement = new SqlBuilder(null);
    statement.setTable(table);
    statement.setColumns(allColumns);
    // The connector turns the built statement into its own SQL text.
    return connector.renderQuery(statement);
  }

  /**
   * Flushes the query batch.
   * @param ps
   *   Prepared statement to execute the bulk action
   * @return The result of the command
   */
  @Override
  protected BatchResult flushBatch(PreparedStatement ps) throws Exception
  {
    // Without a copier, the superclass executes the statement's batch.
    if (this.bulkCopier == null)
    {
      return super.flushBatch(ps);
    }
    
    try
    {
      BatchResult result = new BatchResult();

      // With no buffered rows, a fresh BatchResult is returned and nothing is written.
      if (this.pendingRows != null && this.pendingRows.size() > 0)
      {
        // The buffered rows are wrapped as a chunk using the copier's own column list, then
        // streamed to the staging table through a ChunkSource.
        Chunk chunk = new Pipeline((PipelineSettings)connector.connectionSettings, null).withRows(this.bulkCopier.getColumns(), this.pendingRows).build();
        ChunkSource chunkSource = new ChunkSource(chunk, connector.connectionSettings);
        bulkCopier.write(chunkSource);
        // The reported count is the number of buffered rows, not a count returned by the copier.
        result.rowCount = pendingRows.size();
        // Clearing happens only after write returns, so if the write throws, the rows stay
        // buffered.
        this.pendingRows.clear();
      }
      
      return result;
    }
    catch (Throwable e) 
    { 
      throw e;
    }
  }
  
  /**
   * Adds a row to the batch.
   * @param ps
   *   The prepared statement to get the parameters for the row
   * @param rowValues
   *   The row to process
   * @throws
   *   Exception 
   */
  @Override
  protected void addBatchRow(PreparedStatement ps, Object[] rowValues) throws Exception
  {
    if (this.bulkCopier == null)
    {
      super.addBatchRow(ps, rowValues);
    }
    else
    {
      // In copier mode ps is not used; the array slots are copied into a new Vector, so later
      // changes to rowValues do not alter the buffered row.
      if (this.pendingRows == null) this.pendingRows = new Vector();
      Vector row = new Vector();
      for (int ii = 0; ii < rowValues.length; ii++)
      {
        row.add(rowValues[ii]);
      }
      this.pendingRows.add(row);
    }
  }

  /**
   * Creates the temporary table.
   * @return The query to get the temp table name
   * @throws Exception
   */
  private SqlQuery createTempTable(SqlQuery tempTable, FieldMetadata[] columns, boolean dropIfExists, int flags) throws Exception
  {
    // Dropping first removes a staging table left by an earlier failed run. A failed drop, such as
    // when no table exists, is logged and ignored.
    if (dropIfExists == true)
    {
      try
      {
        ColumnUtils.dropTable((DataProvider)connector, tempTable);
        if (logger != null)
        {
          logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} was dropped.", new String[] { tempTable.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
        }
      }
      catch (Exception e)
      {
        if (logger != null)
        {
          logger.log(2, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Unable to drop the temporary table {0}.", new String[] { tempTable.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
        }
      }
    }

    // listener is inherited from the superclass; the temporary table gets the same column
    // definitions as the data being written.
    listener.createTable(tempTable, columns, flags);
    if (logger != null)
    {
      logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} was created.", new String[] { tempTable.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
    }

    // return the temp table name
    return tempTable;
  }

  /**
   * Moves temp table to target table.
   * @param tempTable
   *   The temporary table
   * @param table
   *   The target table
   * @param options
   *   The write options
   * @throws Exception
   */
  private void moveTempTableToTarget(SqlQuery tempTable, SqlQuery table, FieldMetadata[] fields, BatchOptions options) throws Exception
  {
  	// true only when suspendAutoCommit reports that auto-commit must be resumed afterwards, which
  	// the finally block does.
  	boolean closeTransaction = false;
    if (options.useTransaction) 
    {
    	closeTransaction = this.suspendAutoCommit();
    }
    
    FieldMetadata[] origFields = null;
    try
    {
      // A lookup failure is treated the same as a target with no columns, that is, as a missing
      // target.
      origFields = connector.getColumns(table.getCatalog(), table.getSchema(), table.getName());
    }
    catch (Exception e)
    {
      // ignore if we cannot get the orig fields
      origFields = null;
    }

    try
    {
      // If we do not have a table. Cannot do action on it
      boolean isOrigTableAvail = (origFields != null && origFields.length > 0) ? true : false;
  
      // Outcome by case: target missing, staging table renamed; mode 1 with drop allowed, target
      // dropped and staging table renamed; mode 2 with truncate allowed, target truncated and rows
      // copied; otherwise rows copied into the existing target.
      if (isOrigTableAvail == true)
      {
        if (options.isMode(1) && options.isDropAllowed(1))
        {
          ColumnUtils.dropTable((DataProvider)connector, table);
          // Marking the target as unavailable routes this case to the rename branch below.
          isOrigTableAvail = false;
          if (logger != null)
          {
            logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Drop table {0}", new String[] { table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
          }
        }
        else if (options.isMode(2) && options.isTruncateAllowed(1))
        {
          ColumnUtils.truncateTable(connector, table);
          if (logger != null)
          {
            logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Truncate table {0}", new String[] { table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
          }
        }
      }
  
      if (isOrigTableAvail == true)
      {
        // In mode 1 without a drop, the existing target's columns are brought in line with fields;
        // options must then be a TransferOptions, or the cast fails.
        if (options.isMode(1))
        {
          // Alter file structure of target table
          listener.alterTable(table, fields, origFields, (TransferOptions) options);
        }
        if (logger != null)
        {
          logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Ensure the schema for the table {0}", new String[] { table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
        }
  
        // insert records into original table from temp table
        ColumnUtils.copyTable(connector, tempTable, table);
  
        if (logger != null)
        {
          logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Copy table rows from table {0} to {1}", new String[] { tempTable.toQuotedName('[', ']'), table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
        }
      }
      else
      {
        // The rename leaves no staging table behind, so the drop in execute has nothing left to
        // remove.
        ColumnUtils.renameTable(connector, tempTable, table);
  
        if (logger != null)
        {
          logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Rename table {0} to {1}", new String[] { tempTable.toQuotedName('[', ']'), table.toQuotedName('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
        }
      }
  
      if (options.useTransaction) connector.commitTransaction();
    }
    catch (Exception e)
    {
      // A rollback happens only when a transaction was requested; the exception is rethrown so
      // execute logs it and reports the failure.
      if (options.useTransaction) connector.rollbackTransaction();
      throw e;
    }
    finally
    {
      if (options.useTransaction && closeTransaction) this.resumeAutoCommit();
    }
  }
}
