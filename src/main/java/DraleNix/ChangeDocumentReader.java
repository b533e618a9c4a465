/*
 * Reads the rows of one table that changed, according to change-document tables, in two phases
 * that query the server and receive each returned row through fetchNext. First it takes the object
 * classes registered for the table in TCDOB, collects change numbers from CDHDR within the query's
 * date window, and gathers the changed table keys from CDPOS. With applyDirectly set, only
 * deletion keys are read, and each one is split into key columns and sent to the context at once.
 * Otherwise insert and update keys are cached in the connection session under "tabkey" and then
 * read from the table itself in batches of OR-ed key conditions. The currentTable field tells
 * fetchNext which phase a returned row belongs to.
 */
package DraleNix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChangeDocumentReader extends TableDataReader implements MetaDataSource, ReadHandler{

    /**
     * Number of rows requested per page; a non-blank PageSize setting replaces it. fetchNext
     * compares its row count against this value to decide whether another page follows.
     */
    private int          pageSize = 50000;
    /**
     * Start row of the next page; fetchNext advances it by pageSize after each full page.
     */
    private int          rowOffset;
    /**
     * Selects the fetchNext branch: "CDHDR", "CDPOS", or any other value for rows of the table
     * itself.
     */
    private String       currentTable;
    /**
     * Copy of the readChanges argument, consulted by fetchNext while CDPOS rows arrive.
     */
    private boolean      applyDirectly = false;
    /**
     * Change numbers from CDHDR, used as a set; every value stored is an empty string.
     */
    private Hashtable<String, String> changeNumbers  = null;
    /**
     * Shares one Hashtable with tableKeyCache.keys while CDPOS is read, so keys added by fetchNext
     * land in the cache; it is set back to null afterwards.
     */
    private Hashtable<String, String> pendingKeys    = null;
    /**
     * Key columns of the table, built once and reused to split TABKEY values.
     */
    private KeyColumn[]               keyColumns     = null;

    /**
     * Set by fetchNext when a page comes back full; readPages loops while it is true.
     */
    private boolean      hasMoreRows;
    /**
     * Rows seen in the current page; reset before each page request.
     */
    private int          rowsRead;
    /**
     * Turns true when the first row of the table query arrives, which ends the batch loop.
     */
    private boolean      finished;

    public ChangeDocumentReader(){
        hasMoreRows       = true;
        finished          = false;
        pageSize          = 50000;
        rowsRead          = 0;
        rowOffset         = 0;
        currentTable      = null;
        changeNumbers     = null;
        pendingKeys       = null;
        keyColumns        = null;
    }

    /**
     * The key-gathering phase runs only when the connection session holds no "tabkey" cache. A
     * cache left by an earlier call is therefore reused, and only its remaining keys are queried.
     */
    public void readChanges(ApiContext sink, boolean applyDirectly) throws ApiException{
        this.applyDirectly = applyDirectly;

        context = sink;
        initialize(context);

        // The connection session stored under "statestore" keeps the key cache between calls.
        ConnectionSession session           = (ConnectionSession)context.getObject("statestore");
        TableKeyCache     tableKeyCache     = (TableKeyCache)session.get("tabkey");
        StringBuilder     objectClassScript = new StringBuilder();
        QueryInfo         binding           = (QueryInfo) context.getObject("query");
        Vector            processedChanges  = new Vector<>();
        // Time zone in which the date-window bounds are formatted before they are compared with
        // UDATE and UTIME.
        String            serverTimeZone   = settings.get("ServerTimeZone");
        // a schema file in Location names its SAP table, as TableDataReader reads it
        String            tableName        = StringUtil.defaultIfEmpty(context.getString("table"), applyDirectly ? binding.getTarget().getTableName() : binding.getSource().getTableName());

        if (tableKeyCache == null){
            // The change tables are filtered on the resolved descriptor's name, not on tableName
            // itself.
            TableDescriptor tableInfo = FieldFormatter.resolve(context, tableName, true);
            params.setParam("Cols",  "OBJECT");
            params.setParam("Query", "TABNAME = '" + tableInfo.getName() + "'");
            params.setParam("Table", "TCDOB");

            // Each TCDOB row adds one object class, building a list such as ( 'A', 'B' ).
            for (OutputSink os : context.readRows(new SapTableReader(), params)){
                objectClassScript.append(objectClassScript.length() == 0 ? "( '" : ", '")
                                 .append(os.getString("object"))
                                 .append("'");
            }

            // When no object class is found, the list becomes ( '' ) so the IN clause stays well
            // formed.
            objectClassScript.append(objectClassScript.length() == 0 ? "( '' )" : " )");

            String changeTableCondition;
            String fields;

            // The override applies to every page read that follows, in both CDHDR and CDPOS.
            if (!OsUtils.isBlank(settings.get("PageSize"))){
                pageSize = IntParser.parse(settings.get("PageSize"));
            }

            changeNumbers = new Hashtable<>();
            currentTable = "CDHDR";
            StringBuilder sb = new StringBuilder();
            // Only comparisons on ReplicateDateTimeColumn in the target condition (deletion mode)
            // or the source condition become UDATE/UTIME bounds; sb stays empty when there are
            // none.
            appendDateCondition(applyDirectly ? binding.getTarget().getCondition() : binding.getSource().getCondition(), sb, serverTimeZone);
            fields = "CHANGENR";
            // With a bound, the condition reads <bound> AND OBJECTCLAS IN ( 'A' ); without one, it
            // is just OBJECTCLAS IN ( 'A' ).
            changeTableCondition = (sb.length() > 0 ? sb.toString() + " AND " : "") + "OBJECTCLAS IN " + objectClassScript.toString();

            params.setParam("Cols",  fields);
            params.setParam("Query", changeTableCondition);
            params.setParam("Table", "CDHDR");

            // page through the change headers until a page comes back short
            readPages();

            // Resets paging before the CDPOS phase; readPages sets both values again for each
            // page.
            params.setParam("RowIndex", "0");
            params.setParam("RowCount", "50000");
            currentTable = "CDPOS";
            tableKeyCache = new TableKeyCache();
            // pendingKeys and the new cache share one Hashtable, so fetchNext fills the cache
            // directly.
            pendingKeys = tableKeyCache.keys =  new Hashtable<>();
            objectClassScript.setLength(0);

            // Deletion mode reads only CHNGIND 'D' rows; the other mode reads inserts ('I') and
            // updates ('U').
            changeTableCondition = "TABNAME = '" + tableInfo.getName() + "' AND " +
                              (applyDirectly ? "CHNGIND = 'D'" : "( CHNGIND = 'I' OR CHNGIND = 'U' )");

            // Key columns must exist before CDPOS rows arrive, because fetchNext splits each
            // deletion key immediately.
            if (this.applyDirectly){
                keyColumns = buildKeyColumns(FieldFormatter.resolveKeyColumns(settings, tableName));
            }
            // Works through the change numbers in batches. A batch closes once its IN list passes
            // 50000 characters, with the change number that crossed the limit still included. The
            // loop ends when every change number has been queried and removed.
            while (changeNumbers.size() != 0){
                objectClassScript.setLength(0);

                for (Enumeration e = changeNumbers.keys(); e.hasMoreElements(); ){
                    String changeNr = (String)e.nextElement();
                    objectClassScript.append(objectClassScript.length() > 0 ? "', '" : "( '")
                                     .append(changeNr);
                    processedChanges.add(changeNr);
                    if (objectClassScript.length() > 50000){
                        break;
                    }
                }

                // Closes the list, giving for example ( '0001', '0002' ) for two change numbers.
                objectClassScript.append("' )");

                // Removal waits until the enumeration is done, so the table is not changed while
                // it is being walked.
                for (Enumeration e = processedChanges.elements(); e.hasMoreElements(); ){
                    changeNumbers.remove(e.nextElement());
                }

                processedChanges.clear();
                params.setParam("Cols",  "TABKEY");
                params.setParam("Table", "CDPOS");
                params.setParam("Query", changeTableCondition + " AND CHANGENR IN " + objectClassScript.toString());
                readPages();
            }

            params.setParam("RowIndex", "0");
            params.setParam("RowCount", "50000");
            // Detaches pendingKeys and stores the filled cache in the connection session for this
            // call and later ones.
            pendingKeys = null;
            session.put("tabkey", tableKeyCache);
        }

        // In deletion mode nothing further is read, because its keys were already sent during the
        // CDPOS phase.
        if (!applyDirectly){
            currentTable = "RFCGETTABLE";
            objectClassScript.setLength(0);
            StringBuilder sb = new StringBuilder();

            // Drops the change-table parameters so they are not passed on to the table query.
            params.remove("Cols");
            params.remove("Query");
            params.remove("Table");

            // Each pass queries one batch, and an empty cache returns at once. finished turns true
            // when any row of a batch arrives, so the loop stops after the first batch that
            // returns rows, and keys not yet queried stay in the cached TableKeyCache.
            while (!finished){
                if (tableKeyCache.keys.size() == 0){
                    return;
                }

                // Built here on first need, because the key-gathering phase builds them only in
                // deletion mode and is skipped entirely when a cache already exists.
                if (keyColumns == null){
                    keyColumns = buildKeyColumns(FieldFormatter.resolveKeyColumns(settings, tableName));
                }

                for (Enumeration e = tableKeyCache.keys.keys(); e.hasMoreElements();){
                    String key = (String)e.nextElement();
                    // The length check runs before appending, so the key seen after the limit is
                    // passed is neither added nor removed, and it stays for a later batch.
                    if (objectClassScript.length() > 50000){
                        break;
                    }
                    buildKeyCondition(key, keyColumns, sb);
                    if (sb.length() > 0){
                        // Example: two keys on a single column K1 give ( ( K1 = 'a' ) OR ( K1 =
                        // 'b' ) ).
                        objectClassScript.append(objectClassScript.length() > 0 ? " OR " : "( ").append(sb);
                    }

                    sb.setLength(0);
                    processedChanges.add(key);
                }

                objectClassScript.append(" )");

                for (Enumeration e = processedChanges.elements(); e.hasMoreElements(); ){
                    tableKeyCache.keys.remove(e.nextElement());
                }

                processedChanges.clear();
                startQuery(context, objectClassScript.toString());
                objectClassScript.setLength(0);
            }
        }
    }

    /**
     * Requests pages of pageSize rows from rowOffset until a page is not full. hasMoreRows is
     * cleared before each request and set again by fetchNext only when the page's row count
     * reaches pageSize. Example: with 50000 per page and 120000 rows, pages start at 0, 50000 and
     * 100000, and the third page, holding 20000 rows, ends the loop. A total that is an exact
     * multiple of the page size costs one extra, empty page.
     */
    private void readPages() throws ApiException{
        hasMoreRows = true;
        rowOffset   = 0;
        while (hasMoreRows){
            hasMoreRows = false;
            rowsRead    = 0;
            params.setParam("RowIndex", rowOffset + "");
            params.setParam("RowCount", pageSize + "");
            context.run(new SapTableReader(), params, this);
        }
    }

    /**
     * Cuts TABKEY into consecutive fixed-width pieces, one per key column, and sets each piece as
     * a field on the context. Example: with column lengths 3 and 10 and a 9-character key, the
     * first column gets characters 0 to 2 and the second gets the remaining 6, because a short
     * tail goes to the column it starts in. Columns that start beyond the end of the key are not
     * set.
     */
    private static void sendKeySegments(ApiContext context, String tabKey, KeyColumn[] keys) throws ApiException{
        int keyPos = 0;
        for (KeyColumn key : keys){
            if (keyPos > tabKey.length()){
                break;
            }
            if ((keyPos + key.length) <= tabKey.length()){
                context.setField(key.name,
                        tabKey.substring(keyPos, keyPos + key.length));
            }
            else{
                context.setField(key.name,
                        tabKey.substring(keyPos));
            }

            keyPos += key.length;
        }
    }

    /**
     * Splits the key the same way as sendKeySegments but builds AND-ed equality terms, stopping
     * after the column that takes a short tail. Example: lengths 3 and 10 with key "100ABC" give (
     * K1 = '100' AND K2 = 'ABC' ).
     */
    private static void buildKeyCondition(String tabKey, KeyColumn[] keys, StringBuilder sb) throws ApiException{
        int keyPos = 0;

        for (KeyColumn key : keys){
            if (keyPos > tabKey.length()){
                break;
            }

            if ((keyPos + key.length) > tabKey.length()){
                sb.append(sb.length() == 0 ? "( " : " AND ")
                        .append(key.name + " = '")
                        .append(tabKey.substring(keyPos))
                        .append("'");
                break;
            }

            sb.append(sb.length() == 0 ? "( " : " AND ")
                    .append(key.name + " = '")
                    .append(tabKey.substring(keyPos, keyPos + key.length))
                    .append("'");

            keyPos += key.length;
        }
        sb.append(" )");
    }

    /**
     * Counts the key fields, then takes that many fields from the front of the array, so key
     * fields must come first. Each length comes from the "other:leng" attribute, with -1 as the
     * default handed to OsUtils.parseIntOrDefault.
     */
    private static KeyColumn[] buildKeyColumns(ColumnMeta[] fields) throws ApiException{

        KeyColumn[] keys = null;
        int         keyLen = 0;

        for (ColumnMeta field : fields){
            if (field.isKey() == true){
                keyLen++;
            }
        }

        keys = new KeyColumn[keyLen];

        for (int i = 0; i < keyLen; i++){
            keys[i] = new KeyColumn(fields[i].getName(), OsUtils.parseIntOrDefault(fields[i].getAttribute("other:leng"), -1));
        }

        return keys;
    }

    /**
     * Walks the condition tree and turns each comparison between ReplicateDateTimeColumn and a
     * constant into a UDATE/UTIME bound, joining several bounds with AND. Only And nodes are
     * descended; other logical nodes and other comparisons add nothing.
     */
    private static void appendDateCondition(Expression expression, StringBuilder sb, String serverTimeZone) throws ApiException{
        AndCondition  andCondition;
        Comparison    comparison;
        DateTimeValue dateTimeReference = null;
        ComparisonOperator   comparisonOperator = ComparisonOperator.NONE;

        if (expression instanceof AndCondition){
            andCondition = (AndCondition)expression;
            if (andCondition.getOperator() == LogicalOperator.And){
                appendDateCondition(andCondition.getLeft(), sb, serverTimeZone);
                appendDateCondition(andCondition.getRight(), sb, serverTimeZone);
            }
        }

        else if (expression instanceof Comparison){
            comparison = (Comparison)expression;
            if (comparison.getLeft() instanceof NamedFieldRef && comparison.getRight() instanceof Constant && OsUtils.sameText(((NamedFieldRef)comparison.getLeft()).getName(), "ReplicateDateTimeColumn")){
                try {
                    dateTimeReference = comparison.getRight().getNode().evaluate((DateTimeValue)null);
                }
                catch (Exception ex){
                    throw new ApiException("DateParsing", OsUtils.describe(ex));
                }


                comparisonOperator = comparison.getOperator();

            }
            else if (comparison.getRight() instanceof NamedFieldRef && comparison.getLeft() instanceof Constant && OsUtils.sameText(((NamedFieldRef)comparison.getRight()).getName(), "ReplicateDateTimeColumn")){
                try {
                    dateTimeReference = comparison.getLeft().getNode().evaluate((DateTimeValue)null);
                }
                catch (Exception ex){
                    throw new ApiException("DateParsing", OsUtils.describe(ex));
                }

                // With the constant on the left, the operator is mirrored so the bound always
                // reads column, operator, constant; for example, constant < column becomes column
                // > constant.
                comparisonOperator = comparison.getOperator();
                if (comparisonOperator == ComparisonOperator.BIGGER){
                    comparisonOperator = ComparisonOperator.SMALLER;
                }
                else if (comparisonOperator == ComparisonOperator.BIGGER_EQUAL){
                    comparisonOperator = ComparisonOperator.SMALLER_EQUAL;
                }
                else if (comparisonOperator == ComparisonOperator.SMALLER){
                    comparisonOperator = ComparisonOperator.BIGGER;
                }
                else if (comparisonOperator == ComparisonOperator.SMALLER_EQUAL){
                    comparisonOperator = ComparisonOperator.BIGGER_EQUAL;
                }

            }

            // The date is compared strictly, and the time only within the same day. Example: >
            // with date D and time T gives ( UDATE > 'D' OR ( UDATE = 'D' AND UTIME > 'T' ) ). Any
            // operator other than the four orderings, equality included, yields > on the date and
            // >= on the time.
            if (dateTimeReference != null){
                String dateKey = dateTimeReference.format("yyyyMMdd", false, true, null, serverTimeZone);
                String timeKey = dateTimeReference.format("HHmmss", false, true, null, serverTimeZone);
                String timeComparisonOperator;
                if (comparisonOperator == ComparisonOperator.SMALLER){
                    timeComparisonOperator = "<";
                }
                else if (comparisonOperator == ComparisonOperator.SMALLER_EQUAL){
                    timeComparisonOperator = "<=";
                }
                else if (comparisonOperator == ComparisonOperator.BIGGER){
                    timeComparisonOperator = ">";
                }
                else {
                    timeComparisonOperator = ">=";
                }

                sb.append(sb.length() > 0 ? " AND " : "")
                  .append("( ")
                  .append("UDATE")
                  .append(comparisonOperator == ComparisonOperator.SMALLER || comparisonOperator == ComparisonOperator.SMALLER_EQUAL ? " < '" : " > '")
                  .append(dateKey)
                  .append("' OR ( ")
                  .append("UDATE")
                  .append(" = '")
                  .append(dateKey)
                  .append("' AND ")
                  .append("UTIME")
                  .append(" ")
                  .append(timeComparisonOperator)
                  .append(" '")
                  .append(timeKey)
                  .append("' ) )");
            }
        }
    }

    /**
     * Handles one returned row according to currentTable.
     */
    @Override
    public void fetchNext(OutputSink sink) throws ApiException{
        if (currentTable.equals("CDHDR")){
            rowsRead++;
            // A page that reaches exactly pageSize rows asks readPages for another page, starting
            // pageSize rows later.
            if (rowsRead == pageSize){
                hasMoreRows = true;
                rowOffset += pageSize;
            }
            // Blank change numbers are dropped, and duplicates collapse because the table is keyed
            // by change number.
            if (!OsUtils.isBlank(sink.getString("changenr"))){
                changeNumbers.put(sink.getString("changenr"), "");
            }
        }

        else if (currentTable.equals("CDPOS")){
            rowsRead++;
            if (rowsRead == pageSize){
                hasMoreRows = true;
                rowOffset += pageSize;
            }

            if (!OsUtils.isBlank(sink.getString("tabkey"))){
                // In deletion mode each key is split and flushed to the context as it arrives, so
                // a key returned twice is sent twice.
                if (applyDirectly){
                    sendKeySegments(context, sink.getString("tabkey"), keyColumns);
                    context.flush();
                }
                else if (pendingKeys.containsKey(sink.getString("tabkey")) == false){
                    pendingKeys.put(sink.getString("tabkey"), "");
                }

            }

        }
        else {
            // Any other currentTable means a row of the table itself; the batch loop stops after
            // this query, and TableDataReader handles the row.
            finished = true;
            super.fetchNext(sink);
        }
    }

}
