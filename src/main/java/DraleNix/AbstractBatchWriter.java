/*
 * Drives bulk writes from a Chunk of source rows into a prepared statement: subclasses supply the
 * SQL through buildSql and the entry point execute, while executeBulk runs the row loop. For each
 * row, executeBulk reads the mapped source columns, converts them, checks string and binary sizes,
 * and can drop rows whose key columns repeat. It then either queues the row with addBatchRow or
 * runs it at once with executeRow. Queued rows are flushed every batchSize rows and the
 * transaction is committed every commit interval; on any failure it builds an error text, rolls
 * back, rethrows, and restores auto-commit if it had switched it off. keyedRows is rebuilt on each
 * executeBulk call and exposed through getRowCache.
 */
package DraleNix;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * 批量写入基类，负责准备语句、循环处理行、提交/回滚。
 */
abstract class AbstractBatchWriter {

    /**
     * Supplies the connection, driver adapter, query timeout, time conversion and error output
     * used throughout.
     */
    protected RealDbConnection connector;
    protected ConnectionLogger logger;
    /**
     * Inside the row loop, log calls other than the flush summaries only run when logLevel reaches
     * their level: 1 for conversion failures, 2 for size and duplicate warnings, and 5 for per-row
     * parameter and timestamp traces.
     */
    protected int logLevel;
    protected BulkUpdateAction listener;

    /** 按唯一键缓存的行（可选的去重使用）。 */
    protected java.util.HashMap<String, Object> keyedRows;

    protected AbstractBatchWriter(RealDbConnection connector,
                                  ConnectionLogger logger,
                                  int logLevel) {
        this.connector = connector;
        this.logger = logger;
        this.logLevel = logLevel;
    }

    /**
     * 批量执行入口，由子类实现。
     */
    public abstract BatchResult execute(Chunk record,
                                        SqlQuery query,
                                        FieldMetadata[] fields,
                                        Integer[] mapping,
                                        BatchOptions options) throws Exception;

    public void setListener(BulkUpdateAction listener) {
        this.listener = listener;
    }

    // =======================================================================
    // 批量处理主逻辑
    // =======================================================================
    protected BatchResult executeBulk(PreparedStatement call,
                                      Chunk record,
                                      FieldMetadata[] cols,
                                      Integer[] positions,
                                      BatchOptions options) throws Exception {

        // Collects the affected-row total, the timestamp type and maximum, and the error that is
        // thrown on failure.
        BatchResult result = new BatchResult();
        int batchSize = options.batchSize;
        int committingStep = options.commitInterval;

        // A positive commit interval is raised to at least batchSize, so batch 500 with interval
        // 100 becomes 500 and each commit then follows a flush on the same row; zero or less turns
        // off periodic commits.
        if (committingStep > 0) {
            if (committingStep < batchSize) {
                committingStep = batchSize;
            }
        }

        FieldMetadata[] sourceFields = record.getColumns();

        // time 字段探测
        int[] timestampLoc = findTimestampColumn(sourceFields, options.timestampColumn, options.caseSensitive);
        // The index is -1 when no timestamp column is named or found, or when its type is not
        // accepted; in that last case the type is still set.
        int timestampIndex = timestampLoc[0];
        result.timestampType = timestampLoc[1];

        // 是否需要检查字符串/二进制数据超长
        boolean checkTruncation = options.hasFlag(2)
                                  && cols != null
                                  && cols.length > 0
                                  && connector.getDriverAdapter().isTimestampCheckSupported();

        boolean[] cropWarn = null;

        connector.applyQueryTimeout(call, options.queryTimeout);

        boolean autocommit = false;

        if (options.transactional) {
            // autocommit records whether this call switched auto-commit off, so the finally block
            // restores only its own change.
            autocommit = suspendAutoCommit();
        }

        // The parameter count is the number of slots in positions not set to -1; rowValues is one
        // array reused for every row and packed in slot order.
        int paramArity = 0;
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].intValue() != -1) {
                paramArity++;
            }
        }
        Object[] rowValues = new Object[paramArity];

        int processedRows = 0;
        // Rebuilt on every call, so getRowCache reflects only the latest run.
        this.keyedRows = new HashMap();

        StringBuilder rowKey = null;
        boolean hasPrimaryKey = hasKeyColumn(cols);

        // Duplicate detection needs checkDuplicates, a RealDB product setting other than TRUE
        // (ignoring case) and at least one key column in the target; otherwise rowKey stays null
        // and every row is sent.
        if (options.checkDuplicates) {
            if (!StringUtil.equalsIgnoreCase(SapErpDriverInfo.getProductInfo("RealDB"), "TRUE")) {
                if (hasPrimaryKey) {
                    rowKey = new StringBuilder();
                }
            }
        }

        // locMaps maps a target column index to the source column with the same name; positions
        // holds target indexes, so each mapped name must exist among the source columns and
        // positions must not be longer than cols.
        Integer[] locMaps = new Integer[cols.length];
        for (int i = 0; i < positions.length; i++) {
            locMaps[i] = ColumnUtils.findColumnIndex(record.getColumns(), cols[i].getName(),
                    options.caseSensitive);
        }

        // build value converters for the column mapping
        ValueConverter[] converters = new ValueConverter[positions.length];
        // A slot left with a null converter goes through convertValue in the row loop instead.
        for (int j = 0; j < positions.length; j++) {
            if (positions[j].intValue() == -1) continue;
            FieldMetadata src = sourceFields[locMaps[positions[j].intValue()].intValue()];
            FieldMetadata dst = cols[positions[j].intValue()];
            converters[j] = ValueConverterFactory.create(src, dst);
        }

        // Source columns whose isUnsigned property is true (default false) are read below with the
        // signed form of their type.
        boolean[] columnsUnsigned = new boolean[sourceFields.length];

        for (int i = 0; i < sourceFields.length; i++) {
           columnsUnsigned[i] = StringUtil.parseBoolean(sourceFields[i].getProperty("isUnsigned"), false);
        }

        try {
            // nextTime is time spent outside row handling, mainly in hasMoreRows; processTime is
            // row handling; commitTime is the last flush. The first two reset after each flush,
            // while the totals keep adding up.
            long nextTime = 0L;
            long processTime = 0L;
            long commitTime = 0L;
            long totalNextTime = 0L;
            long totalProcessTime = 0L;
            long totalCommitTime = 0L;
            long lastMillis = 0L;

            lastMillis = System.currentTimeMillis();

            while (record.hasMoreRows()) {
                long nowMillis = System.currentTimeMillis();
                nextTime += nowMillis - lastMillis;
                lastMillis = nowMillis;

                // Counted before the duplicate check, which takes it back down, so it ends as the
                // number of rows actually sent.
                processedRows++;

                // Cancellation is polled on rows 1, 101, 201 and so on; the exception goes through
                // the catch below, which rolls back when transactional.
                if (options.progressMonitor != null && (processedRows - 1) % 100 == 0 && !ProgressMonitor.isRunning(options.progressMonitor)) {
                    throw new Exception("Operation interrupted.");
                }

                StringBuilder paramLog = null;

                int paramIndex = 0;

                for (int i = 0; i < positions.length; i++) {
                    if (positions[i].intValue() != -1) {
                        FieldMetadata sourceField = sourceFields[locMaps[positions[i].intValue()].intValue()];
                        Object v = null;

                        if (columnsUnsigned[locMaps[positions[i].intValue()].intValue()]) {
                            v = record.getValue(locMaps[positions[i].intValue()].intValue(),
                                    ColumnUtils.toSignedType(sourceField.getType()));
                        } else {
                            v = record.getValue(locMaps[positions[i].intValue()].intValue(),
                                    sourceField.getType());
                        }

                        // apply type conversion if converter available
                        if (converters[i] != null) {
                            v = converters[i].convert(v, options);
                        } else {
                            // fallback: convert by the target column type
                            try {
                                // A failed fallback conversion is logged and the slot is bound as
                                // null, so the row still goes out.
                                v = convertValue(v, cols[positions[i].intValue()], options);
                            } catch (Exception convertError) {
                                if (this.logger != null) {
                                    if (this.logLevel >= 1)
                                        logger.log(1, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                                MessageFormatter.format("The value [{0}] for column [{1}] is not suitable for type: [{2}].",
                                                        new Object[] { (v == null) ? "<NULL>" : (v + ""), sourceField.getName(), sourceField.getTypeName() }),
                                                "SQL ", "Bulk  ");
                                }
                                v = null;
                            }
                        }

                        // Only non-key VARCHAR sources are size-checked here. The limit in
                        // characters is the target length divided by charWidth, so 100 and 2 allow
                        // 50, and a 60-character value is cut to 50 only when option 2 is set. A
                        // charWidth of zero throws ArithmeticException.
                        if (checkTruncation && v != null && sourceField.getType() == Types.VARCHAR && !sourceField.isKey()) {
                            FieldMetadata targetField = cols[positions[i].intValue()];
                            String strValue = v.toString();
                            boolean adjusted = false;

                            if (strValue.length() > targetField.getLength() / options.charWidth) {
                                if (options.isOptionSet(2)) {
                                    v = strValue.substring(0, targetField.getLength() / options.charWidth);
                                    adjusted = true;
                                }

                                if (this.logger != null) {
                                    // Warns once per parameter slot per call; the flags array is
                                    // created at the first oversized value.
                                    if (cropWarn == null) {
                                        cropWarn = new boolean[cols.length];
                                    }
                                    if (!cropWarn[i]) {
                                        cropWarn[i] = true;
                                        if (this.logLevel >= 2) {
                                            logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                                    "Warning: The size of data for the column '" +
                                                            targetField.getName() + "' with size '" + strValue.length() +
                                                            "' is too large and " +
                                                            (adjusted ? "is" : "may be") +
                                                            " truncated to '" + targetField.getLength() + "'.",
                                                    "SQL ", "Bulk  ");
                                        }
                                    }
                                }

                                // With strict bit 1 set and no truncation applied, an oversized
                                // value aborts the whole call.
                                if (!adjusted && options.isStrict(1)) {
                                    throw new Exception("Warning: The size of string data for the column '" +
                                            targetField.getName() + "' with size '" + strValue.length() +
                                            "' is too large.");
                                }
                            }

                        } else if (v != null && sourceField.getType() == Types.BINARY && !sourceField.isKey() &&
                                   v instanceof byte[]) {
                            // BINARY values longer than the target are never trimmed; they only
                            // produce a warning when a logger exists, or abort the call under
                            // strict bit 1.
                            FieldMetadata targetField = cols[positions[i].intValue()];
                            byte[] bytearr = (byte[]) v;

                            if (bytearr.length > targetField.getLength() && this.logger != null) {
                                if (cropWarn == null) {
                                    cropWarn = new boolean[cols.length];
                                }
                                if (!cropWarn[i]) {
                                    cropWarn[i] = true;
                                    if (this.logLevel >= 2) {
                                        this.logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                                "Warning: The size of data for the column '" + targetField.getName() + "' with size '" +
                                                bytearr.length + "' is too large and may be truncated to '" + targetField.getLength() + "'.",
                                                "SQL ", "Bulk  ");
                                    }
                                }
                            }

                            if (bytearr.length > targetField.getLength() && options.isStrict(1)) {
                                throw new Exception("Warning: The size of binary data for the column '" + targetField.getName() +
                                        "' with size '" + bytearr.length + "' is too large.");
                            }
                        }

                        // Key column values are joined, each followed by a NUL character, so A and
                        // 1 give A, NUL, 1, NUL; null key values add nothing.
                        if (sourceField.isKey() && rowKey != null && v != null) {
                            rowKey.append(v.toString()).append('\000');
                        }

                        if (this.logger != null && this.logLevel >= 5) {
                            if (paramLog == null) {
                                paramLog = new StringBuilder();
                            } else {
                                paramLog.append(", ");
                            }

                            paramLog.append(MessageFormatter.format(
                                    "[Parameter Column:{0}, DataType:{1}, Value:{2}]",
                                    new Object[] { sourceField.getDisplayName(), Integer.valueOf(sourceField.getType()),
                                            (v == null) ? "<NULL>" : v }));
                        }

                        // paramIndex advances only for mapped slots, matching the parameter count
                        // computed before the loop.
                        rowValues[paramIndex] = v;
                        paramIndex++;
                    }
                }

                Object timestamped = null;

                // Timestamp values are gathered before the duplicate check, so skipped duplicates
                // still count toward the maximum.
                if (timestampIndex > -1) {
                    try {
                        // A read failure is only traced at level 5 and leaves the value null,
                        // which addMaxValue still receives.
                        timestamped = record.getValueAt(timestampIndex);
                    } catch (Exception notypeError) {
                        if (this.logger != null && this.logLevel >= 5) {
                            logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] ", StringUtil.toText(notypeError), "SQL ", "Bulk  ");
                        }
                    }

                    Object tmvalue = null;
                    if (timestamped instanceof ValueFormatter) {
                        tmvalue = (ValueFormatter) timestamped;
                    } else if (timestamped instanceof Date) {
                        // Date values are wrapped in ValueFormatter; other objects pass through
                        // unchanged.
                        tmvalue = new ValueFormatter((Date) timestamped);
                    } else {
                        tmvalue = timestamped;
                    }

                    if (tmvalue == null && this.logger != null && this.logLevel >= 5) {
                        logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                "Can not collect the max time value from the invalid time check column.", "SQL ",
                                "Bulk  ");
                    }
                    result.addMaxValue(tmvalue);
                }

                // The first row with a given key is stored with a null value and sent. A later row
                // with the same key overwrites the entry with a copy of its values, is neither
                // sent nor counted, and skips the flush and commit checks. The copy is needed
                // because rowValues is overwritten by the next row.
                if (rowKey != null && rowKey.length() > 0) {
                    String key = rowKey.toString();
                    rowKey.setLength(0);
                    if (this.keyedRows.containsKey(key)) {
                        processedRows--;
                        this.keyedRows.put(key, rowValues.clone());
                        if (this.logger != null && this.logLevel >= 2) {
                            logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                    "The current row with key = '" + key + "' is a duplicate.", "SQL ", "Bulk  ");
                        }
                        continue;
                    }

                    this.keyedRows.put(key, (Object) null);
                }

                // 当前行
                if (options.useBatch) {
                    // Queued rows reach the database only at flushBatch; without batching each row
                    // runs now and its count is merged at once.
                    addBatchRow(call, rowValues);
                } else {
                    result.merge(executeRow(call, rowValues));
                }

                if (options.progressMonitor != null) {
                    ProgressMonitor.advance(options.progressMonitor, 1L);
                }

                if (this.logger != null && this.logLevel >= 5) {
                    logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] ",
                            MessageFormatter.format("Prepared Parameters: {0}.", new Object[] { paramLog.toString() }), "SQL ",
                            "Bulk  ");
                }

                // 执行批量提交
                if (options.useBatch && batchSize > 0 && processedRows % batchSize == 0) {
                    nowMillis = System.currentTimeMillis();
                    result.merge(flushBatch(call));
                    long flushedMillis = System.currentTimeMillis();
                    commitTime = flushedMillis - nowMillis;
                    // Restarting the time mark after the flush keeps the flush out of processTime.
                    lastMillis = flushedMillis;

                    if (logger != null) {
                        logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                processedRows + " rows are committed. Elapsed time: " + (nextTime + processTime + commitTime) +
                                        "ms, Next time: " + nextTime +
                                        "ms, Process time: " + processTime +
                                        "ms, Commit time: " + commitTime + "ms",
                                "SQL ", "Bulk  ");
                    }

                    totalNextTime += nextTime;
                    totalProcessTime += processTime;
                    totalCommitTime += commitTime;
                    nextTime = 0L;
                    processTime = 0L;
                }

                // 提交事务
                if (options.transactional && committingStep > 0 && processedRows % committingStep == 0) {
                    commitTransaction();

                    if (logger != null && logLevel >= 5) {
                        logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] ",
                                MessageFormatter.format("Ended transaction"), "SQL ", "Bulk  ");
                    }
                }

                nowMillis = System.currentTimeMillis();
                processTime += nowMillis - lastMillis;
                lastMillis = nowMillis;
            }

            // Sends the rows queued since the last flush.
            if (options.useBatch) {
                long nowMillis = System.currentTimeMillis();
                result.merge(flushBatch(call));
                long flushedMillis = System.currentTimeMillis();
                commitTime = flushedMillis - nowMillis;

                if (logger != null) {
                    logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ",
                            processedRows + " rows are committed. Elapsed time: " +
                                    (nextTime + processTime + commitTime) +
                                    "ms, Next time: " + nextTime +
                                    "ms, Process time: " + processTime +
                                    "ms, Commit time: " + commitTime +
                                    "ms", "SQL ", "Bulk  ");
                }
                totalNextTime += nextTime;
                totalProcessTime += processTime;
                totalCommitTime += commitTime;
            }

            if (options.transactional) {
                // The final commit covers rows sent after the last periodic commit.
                commitTransaction();
            }

            if (logger != null) {
                logger.log(2, "[ |Q-Id]\t[SQL |Bulk  ] ",
                        "The transfer is finished. Elapsed time: " +
                                (totalNextTime + totalProcessTime + totalCommitTime) +
                                "ms, Next time: " + totalNextTime +
                                "ms, Process time: " + totalProcessTime +
                                "ms, Commit time: " + totalCommitTime + "ms", "SQL ", "Bulk  ");
            }
        } catch (Exception ex) {
            StringBuilder errorText = new StringBuilder();

            // A batch failure reports the rows its update counts show as done plus those already
            // flushed, so counts {1, 1, -3} after 1000 flushed rows give 1002.
            if (ex instanceof BatchUpdateException) {
                BatchUpdateException bex = (BatchUpdateException) ex;
                int counter = sumUpdateCounts(bex.getUpdateCounts());

                counter += result.affectedCount;
                errorText.append(StringUtil.formatMessage("Updating Row is failed. ERROR: {0}, AffectedCount: {1} ",
                        new String[] { ex.getMessage(), String.valueOf(counter) }));
            } else if (!StringUtil.isBlank(this.connector.getOutput())) {
                errorText.append(this.connector.getOutput()).append(System.getProperty("line.separator"));
            } else {
                errorText.append("Failed to cache row [").append(processedRows).append("] ").append(StringUtil.toText(ex))
                        .append(System.getProperty("line.separator"));
            }

            errorText.append("StackTrace:\r\n").append(StringUtil.stackTrace(ex));

            // The thrown error is built here, so a rollback failure appended below appears only in
            // the log.
            result.error = new Exception(errorText.toString(), ex);

            if (options.transactional) {
                try {
                    rollbackTransaction();
                } catch (Exception tx) {
                    errorText.append("Failed to rollback transaction ").append(StringUtil.toText(tx))
                            .append(System.getProperty("line.separator"));
                }
            }

            if (this.logger != null) {
                this.logger.log(0, "[ |Q-Id]\t[SQL |Bulk  ] ", errorText.toString(), "SQL ", "Bulk  ");
            }

            throw result.error;
        } finally {
            // Runs on success and failure alike.
            if (options.transactional && autocommit) {
                resumeAutoCommit();
            }
        }

        return result;
    }

    // =======================================================================
    // 子类可重写的扩展点
    // =======================================================================

    /**
     * 生成 SQL 语句，由子类实现。
     */
    protected abstract String buildSql(SqlQuery query,
                                        FieldMetadata[] cols,
                                        Integer[] positions,
                                        BatchOptions options) throws Exception;

    /**
     * 根据生成的 SQL 准备语句。
     */
    protected PreparedStatement prepare(SqlQuery query,
                                         FieldMetadata[] cols,
                                         Integer[] positions,
                                         BatchOptions options) throws Exception {
        // The SQL comes from the subclass, is sent to the logger at level 4 and is then prepared
        // on the connector's connection.
        String sql = buildSql(query, cols, positions, options);
        if (logger != null) {
            logger.log(4, "[ |Q-Id]\t[EXEC|Orignl] ",
                    "Preparing statement: [" + sql + "].", "EXEC", "Orignl");
        }
        return connector.getConnection().prepareStatement(sql);
    }

    /**
     * 绑定参数并加入批处理。
     */
    protected void addBatchRow(PreparedStatement call, Object[] arg) throws Exception {
        // JDBC parameters are 1-based, so arg[0] binds parameter 1.
        for (int i = 0; i < arg.length; i++) {
            call.setObject(i + 1, arg[i]);
        }

        call.addBatch();
    }

    protected BatchResult flushBatch(PreparedStatement call) throws Exception {
        BatchResult result = new BatchResult();

        int[] counts = null;

        try {
            counts = call.executeBatch();
        } catch (BatchUpdateException bue) {
            throw bue;
        } finally {
            // clearBatch runs even when executeBatch throws, so no queued rows remain; the
            // BatchUpdateException reaches the catch in executeBulk unchanged.
            call.clearBatch();
        }

        // Null counts give a total of 0.
        result.affectedCount = sumUpdateCounts(counts);

        return result;
    }

    protected void onStart() throws Exception {
    }

    protected void commitTransaction() throws Exception {
        this.connector.getConnection().commit();
    }

    protected void rollbackTransaction() throws Exception {
        this.connector.getConnection().rollback();
    }

    // =======================================================================
    // 公共工具
    // =======================================================================

    protected int[] findTimestampColumn(FieldMetadata[] props, String timestampCol, boolean caseSensitive) {
        // Returns {index, type}, both -1 when timestampCol is null or not found. Only TIMESTAMP,
        // DATE, INTEGER and BIGINT are accepted; a VARCHAR column, for example, gives {-1,
        // Types.VARCHAR} plus a warning.
        int[] assoc = new int[2];

        assoc[0] = -1;
        assoc[1] = -1;

        if (timestampCol != null) {
            assoc[0] = ColumnUtils.findColumnIndex(props, timestampCol, caseSensitive);

            if (assoc[0] > -1) {
                int columnType = props[assoc[0]].getType();

                assoc[1] = columnType;

                if (columnType != Types.TIMESTAMP && columnType != Types.DATE && columnType != Types.INTEGER && columnType != Types.BIGINT) {
                    if (this.logger != null) {
                        logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                                "Unable to check timestamp value of the '" + timestampCol +
                                        "' column. It is not a valid datetime field.",
                                "SQL ", "Transc");
                    }
                    assoc[0] = -1;
                }
            }
        }
        return assoc;
    }

    /**
     * 按字段类型转换值，子类可覆写。
     */
    protected Object convertValue(Object value, FieldMetadata field, BatchOptions options) throws Exception {

        // Mode is 1 when option 4 is set, else 0; the value is first coerced to the target JDBC
        // type and then passed to convertTimeValue.
        int mode = 0;
        if (options.isOptionSet(4)) {
            mode = 1;
        }

        return connector.convertTimeValue(ValueConverterFactory.typed(value, field.getType()), field.getType(), mode);
    }

    /**
     * 执行单行。
     */
    protected BatchResult executeRow(PreparedStatement call, Object[] arg) throws SQLException {
        for (int i = 0; i < arg.length; i++) {
            call.setObject(i + 1, arg[i]);
        }

        BatchResult result = new BatchResult();

        // A statement that returns a result set counts as one row; otherwise the update count is
        // used, with -1 (no count) clamped to 0.
        result.affectedCount = call.execute() ? 1 : Math.max(call.getUpdateCount(), 0);

        return result;
    }

    /**
     * 暴露行缓存。
     */
    protected java.util.HashMap<String, Object> getRowCache() {
        // Returns the live map: values are null for keys seen once and hold the last duplicate's
        // values otherwise.
        return this.keyedRows;
    }

    /**
     * Returns true only when it actually turned auto-commit off; if auto-commit was already off,
     * or the call fails (logged), it returns false.
     */
    protected boolean suspendAutoCommit() {
        try {
            Connection con = this.connector.getConnection();
            if (!con.getAutoCommit()) {
                return false;
            }
            con.setAutoCommit(false);
            return true;
        } catch (Exception ex) {
            if (this.logger != null) {
                logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                        "Unable to suspend the AutoCommit.", "SQL ", "Transc");
            }
            return false;
        }
    }

    protected void resumeAutoCommit() {
        try {
            // Failures are logged rather than thrown, so restoring auto-commit in finally cannot
            // replace the original exception.
            this.connector.getConnection().setAutoCommit(true);
        } catch (Exception ex) {
            if (this.logger != null) {
                logger.log(2, "[ |Q-Id]\t[SQL |Transc] ",
                        "Unable to resume the AutoCommit.", "SQL ", "Transc");
            }
        }
    }

    /**
     * Positive counts are added, SUCCESS_NO_INFO (-2) adds one row, and zero or EXECUTE_FAILED
     * (-3) add nothing; so {3, -2, 0, -3} gives 4, and null gives 0.
     */
    private int sumUpdateCounts(int[] updateCounts) {
        int result = 0;

        if (updateCounts != null) {
            for (int i : updateCounts) {
                if (i > 0) {
                    result += i;
                } else if (i == -2) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * True if any target column is a key; null gives false.
     */
    private boolean hasKeyColumn(FieldMetadata[] cols) {
        if (cols != null) {
            for (int i = 0; i < cols.length; i++) {
                if (cols[i].isKey()) {
                    return true;
                }
            }
        }
        return false;
    }
}
