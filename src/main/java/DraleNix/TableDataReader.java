/*
 * Reads the rows of one SAP table page by page and writes converted rows to the query output.
 * execute sends change-tracking queries to ChangeDocumentReader and everything else to startQuery,
 * which reads connection properties, works out paging, builds an SapTableQuery and a FieldSpec
 * list from the table schema, and starts a table or count reader with this object as handler. The
 * reader then calls fetchNext per record: the first record fixes the column-to-index map,
 * convertRow rewrites values in place, and some rows carry a rows@next key marking where the next
 * page starts. The paging fields and FieldSpec list are shared across these calls, so startQuery
 * must run before fetchNext.
 */
package DraleNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Reads the rows of an individual SAP table.
 */
public class TableDataReader
  extends DbHelper
  implements MetaDataSource, ReadHandler {
  
  /**
   * Lower-cased in startQuery and set to "null" when the InitialValueMode property is empty;
   * convertRow blanks initial values only in that mode.
   */
  private String initialValueMode = "";
  private String langCodeFormat = "SAP";

  private int verbosity = 1;
  private int limit = 0;
  /**
   * rowOffset is the first row of this page, offset the SQL OFFSET, and pageIndex the 1-based
   * position of the next record within the page.
   */
  private int rowOffset = 0;
  private int offset = 0;
  private int pageSize = 0;
  private int pageIndex = 1;
  private boolean countOnly = false;
  private boolean ignoreInvalidDates = false;
  private boolean trimStrings = true;
  private boolean hasFilter = false;

  private ApiContext queryContext = null;
  private ColumnSet columnSchema = null;
  private Vector<FieldSpec> columns = new Vector<FieldSpec>();
  private List<String> countFields = new ArrayList<String>();
  private int timeZoneHours = 0;
  private int timeZoneMinutes = 0;

  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(ApiContext context)
    throws ApiException {
    QueryInfo source = (QueryInfo)context.getObject("query");
    ConnectionSession session = (ConnectionSession)context.getObject("statestore");
    // A tabkey session attribute or a condition on ReplicateDateTimeColumn selects the
    // change-document path; otherwise the table is queried with no extra filter.
    boolean cdcExecution = session.getAttribute("tabkey") != null;

    if (!cdcExecution) {
      cdcExecution = hasReplicatedDateTime(source.getNode().getWhere());
      if (!cdcExecution) {
        startQuery(context, null);
        return;
      }
    }

    ChangeDocumentReader cdcReader = new ChangeDocumentReader();
    cdcReader.readChanges(context, false);
  }

  /**
   * Looks only through AND nodes and comparisons: X = 1 AND ReplicateDateTimeColumn > 5 is found,
   * but the same column under OR, or compared with anything other than a constant, is not.
   */
  protected boolean hasReplicatedDateTime(Expression node) {
    boolean found = false;

    if (node instanceof AndCondition) {
      AndCondition compound = (AndCondition)node;
      if (compound.getOperator() == LogicalOperator.And) {
        found = hasReplicatedDateTime(compound.getLeft());
        if (!found) {
          found = hasReplicatedDateTime(compound.getRight());
        }
      }
    }
    else if (node instanceof Comparison) {
      Comparison comparison = (Comparison)node;
	    if ((comparison.getLeft() instanceof NamedFieldRef) && 
	        (comparison.getRight() instanceof Constant) && 
	        StringUtil.equalsIgnoreCase(((NamedFieldRef)comparison.getLeft()).getName(), 
	            "ReplicateDateTimeColumn")) {
	      found = true;
	    }
	    else if ((comparison.getRight() instanceof NamedFieldRef) && 
	        (comparison.getLeft() instanceof Constant) && 
	        StringUtil.equalsIgnoreCase(((NamedFieldRef)comparison.getRight()).getName(), 
	            "ReplicateDateTimeColumn")) {
	      found = true;
	    }
    }

    return found;
  }

  public void startQuery(ApiContext context, String filter)
    throws ApiException {
    
    init(context);
    queryContext = context;

    boolean useSoap = "soap".equalsIgnoreCase(connection.getPropertyValue(
        "ConnectionType"));
    QueryInfo source = 
        (QueryInfo)context.getObject("query");
    // Reset on every call so count fields from an earlier query do not carry over.
    this.countFields = new ArrayList<String>();
    if ((source != null) && (source.getSource() != null)) {
      this.countFields = FieldFormatter.splitFields("count", source.getSource());
    }

    // a schema file in Location names its SAP table (api:set attr="table"), which may differ from the SQL's name
    String tableName = StringUtil.defaultIfEmpty(context.getString("table"), source.getSource().getTableName());
    TableDescriptor table = FieldFormatter.findTable(context, 
        tableName, true);
    // Log names prefer the table's internal name, then the schema-file table as domain, then the
    // SQL table name.
    if (!StringUtil.isEmpty(table.getAttribute("other:internaltablename"))) {
      logger.setParam("domain", table.getAttribute("other:internaltablename"));
      logger.setParam("table", table.getAttribute("other:internaltablename"));
    }
    else if (!StringUtil.isEmpty(context.getString("table"))) {
      logger.setParam("domain", context.getString("table"));
    }
    else {
      logger.setParam("table", source.getSource().getTableName());
    }

    // verbosity keeps its default of 1 unless the property is set.
    if (!StringUtil.isEmpty(connection.getPropertyValue("verbosity"))) {
      verbosity = connection.getIntProperty("verbosity", 1);
    }

    trimStrings = connection.getBooleanProperty("TrimStrings", trimStrings);
    ignoreInvalidDates = connection.getBooleanProperty("IgnoreInvalidDates", false);
    this.initialValueMode = connection.getPropertyValue("InitialValueMode");
    if (!StringUtil.isEmpty(this.initialValueMode)) {
      this.initialValueMode = this.initialValueMode.toLowerCase();
    }
    else {
      this.initialValueMode = "null";
    }

    if (!StringUtil.isEmpty(connection.getPropertyValue("LangCodeFormat"))) {
      this.langCodeFormat = connection.getPropertyValue("LangCodeFormat");
      this.langCodeFormat = this.langCodeFormat.toUpperCase().replace(" ", "");
    }
    
    // A positive PageSize wins; zero or negative is kept as given for an empty or RFC_READ_TABLE
    // read function and becomes 0 for any other; SOAP then caps it, so PageSize=20000 over SOAP
    // gives 5000.
    pageSize = useSoap ? 5000 : 50000;
    if (!StringUtil.isEmpty(connection.getPropertyValue("PageSize"))) {
      int value = IntParser.parse(connection.getPropertyValue("PageSize"));
      if (value > 0) {
        pageSize = value;
      }
      else if (StringUtil.isEmpty(connection.getPropertyValue("ReadTableFunction")) ||
          StringUtil.equalsIgnoreCase(connection.getPropertyValue("ReadTableFunction"), 
              "RFC_READ_TABLE")) {
        pageSize = value;
      }
      else {
        pageSize = 0;
      }
    }
    
    if (!StringUtil.isEmpty(connection.getPropertyValue("ConnectionType")) && 
        useSoap && pageSize > 5000) {
      pageSize = 5000;
    }

    // A SQL OFFSET sets both offsets; a rows@next value from a previous page then moves only
    // rowOffset.
    if (source.getNode().getRowOffset() > 0) {
      offset = source.getNode().getRowOffset();
      rowOffset = offset;
    }
    if (!StringUtil.isEmpty(context.getString("rows@next"))) {
      rowOffset = IntParser.parse(context.getString("rows@next"));
    }
    if (StringUtil.isEmpty(filter)) {
      logger.setParam("RowIndex", "" + rowOffset);
    }
    limit = source.getNode().getRowLimit();

    SapTableQuery query = new SapTableQuery();
    if (!StringUtil.isEmpty(connection.getPropertyValue("ReadTableFunction"))) {
      query.setTableName(connection.getPropertyValue("ReadTableFunction"));
    }

    query.setIncludeInitialValues(
        StringUtil.equalsIgnoreCase(initialValueMode, "Null"));
    // Get the table definition
    columnSchema = getTable(
        context, tableName);
    query.setStructure(columnSchema);
    query.parseSelection(source.getNode());
    // Count-only mode, unless the read function is RFC_READ_TABLE, reads a single row and makes
    // fetchNext collect counts instead of rows.
    if (StringUtil.equalsIgnoreCase(query.getCountMode(), 
        "CountOnly") &&
        !StringUtil.equalsIgnoreCase(connection.getPropertyValue(
        "ReadTableFunction"), "RFC_READ_TABLE")) {
      logger.setParam("RowCount", "-1");
      rowOffset = 1;
      limit = 1;
      countOnly = true;
    }
    else {
      this.countOnly = false;
      // The page shrinks to the rows still owed under a limit: offset 0, rowOffset 0, limit 100
      // and page size 50000 give a page of 100; with no page size the page is whatever the limit
      // leaves.
      if (((limit + offset) < 
          (rowOffset + pageSize) &&
          limit > 0) || (limit > 0 && pageSize <= 0)) {
        this.pageSize = limit - (rowOffset - offset);
      }
      logger.setParam("RowCount", "" + pageSize);
    }
    String selects = query.getColumnList();
    List<String> preferredTableFields = query.getColumnNames();
    columns.clear();

    // Builds one FieldSpec per schema column except ReplicateDateTimeColumn, keeping only the
    // fields the query selects when it selects any; a comma in a column's other attribute rejects
    // the whole schema.
    for (int i = 0; i < columnSchema.getColumnCount(); i++) {
      if (!"ReplicateDateTimeColumn".equals(columnSchema.getName(i))) {
        String length = columnSchema.getAttribute(i, "other");
        if (!StringUtil.isEmpty(length) && length.indexOf(',') > 0) {
          throw new SapRuntimeException("The table schema for " +
              source.getSource().getTableName() + " is no longer supported. " + 
              "Please run the CreateTableSchema stored procedure again to " + 
              "generate a new one.");
        }
        if (preferredTableFields.size() > 0) {
          String internalName = this.getInternalName(columnSchema.getColumn(i));
          if (!preferredTableFields.contains(internalName)) {
            continue;
          }
        }
        FieldSpec spec = new FieldSpec();
        spec.name = columnSchema.getName(i).toUpperCase();
        // The SAP field name falls back from other:internalname to properties to the column name.
        spec.internalName = columnSchema.getAttribute(i, 
            "other:internalname");
        if (StringUtil.isEmpty(spec.internalName)) {
          spec.internalName = columnSchema.getAttribute(i, "properties");
        }
        if (StringUtil.isEmpty(spec.internalName)) {
          spec.internalName = columnSchema.getName(i);
        }
        spec.type = columnSchema.getType(i);
        spec.dataType = columnSchema.getAttribute(i, 
            "other:datatype").toUpperCase();
        spec.initialValue = columnSchema.getColumn(i).getAttribute("other:initialvalue");
        columns.add(spec);
      }
    }
    logger.setParam("Cols", selects);

    String whereClause = query.getWhereClause();
    // A filter is ANDed onto the query's WHERE text and makes every fetched row carry a next key.
    if (filter != null) {
      this.hasFilter = true;
      if (!StringUtil.isEmpty(whereClause)) {
        whereClause += " AND " + filter;
      }
      else {
        whereClause = filter;
      }
    }
    logger.setParam("Query", whereClause);
    if (rowOffset == 0 && !StringUtil.isEmpty(whereClause)) {
      connection.logMessage("Querying SAP with filter: " + whereClause, 
          verbosity);
    }
    logger.setParam("ConnectionGuid", connection.getGuid());
    logger.setParam("QueryGuid", ((String)context.getObject("queryid")) + "");
    
    if (!StringUtil.isEmpty(connection.getPropertyValue("ReadTableFunction"))) {
      logger.setParam("ReadTableFunction", connection.getPropertyValue("ReadTableFunction"));
    }
    GregorianCalendar calendar = new GregorianCalendar();
    // Raw offset split into hours and minutes: 19800000 ms gives 5 and 30, and a negative offset
    // keeps its sign in both, as Java's remainder does.
    timeZoneHours = calendar.getTimeZone().getRawOffset() / 1000 / 60 / 60;
    timeZoneMinutes = calendar.getTimeZone().getRawOffset() / 1000 / 60 % 60;
    
    // The context must be a ProcedureParser; count mode uses SapCountReader, every other query
    // SapTableReader.
    if (!countOnly) {
      logger.setParam("PushType", "Event");
      ((ProcedureParser)context).startReader(new SapTableReader(), logger, this);
    }
    else {
      ((ProcedureParser)context).startReader(new SapCountReader(), logger, this);
    }
  }
  
  /**
   * With several columns, finds each field's index in the row's key map by lower-cased internal
   * name, adds the column name as a second key when it differs, and removes unmatched columns from
   * the shared list, so later rows skip them too.
   */
  private static void mapColumnKeys(OutputSink source,
  OutputSink target, Vector<FieldSpec> columns) throws ApiException {
    if (columns.size() > 1) {
      HashMap keyMap = source.getKeyMap();
      for (int i = 0; i < columns.size(); i++) {
        FieldSpec spec = columns.get(i);
        boolean equal = StringUtil.equalsIgnoreCase(spec.internalName, spec.name);
        if (equal && keyMap.containsKey(spec.internalName.toLowerCase())) {
          spec.index = ((Integer)keyMap.get(spec.internalName.toLowerCase())).intValue();
        }
        else if (!equal && keyMap.containsKey(spec.internalName.toLowerCase())) {
          spec.index = ((Integer)keyMap.get(spec.internalName.toLowerCase())).intValue();
          // This lets columns that refer to the same SAP field ID
          // be mapped twice for the same index value.
          keyMap.put(spec.name.toLowerCase(), spec.index);
        }
        else {
          // Drop columns whose internal name is not among the row's keys.
          columns.remove(i);
          i--;
        }
      }
      // rows@next points just past the last field, where convertRow appends the next key.
      keyMap.put("rows@next", source.getRows().size());
      target.setIndexed(true);
      target.setKeyMap(keyMap);
    }
    else if (columns.size() == 1) {
      // A single column gets its own map, name at 0 and rows@next at 1, unless the target already
      // has two keys.
      if (target.getKeyMap().size() != 2) {
        FieldSpec spec = columns.elementAt(0);
        HashMap keyMap = new HashMap();
        keyMap.put(spec.name.toLowerCase(), new Integer(0));
        keyMap.put("rows@next", new Integer(1));
        target.setKeyMap(keyMap);
      }
    }
  }
  
  /**
   * Rewrites the source row in place and returns it with the next key appended: initial values and
   * empty text become null in null mode, strings are trimmed unless TrimStrings is off, and
   * digit-only dates and times are parsed.
   */
  private Vector convertRow(OutputSink source,
      Vector<FieldSpec> columns, String nextKey,
      OutputSink target) throws ApiException {
    StringBuilder value = new StringBuilder();
    Vector rowValues = source.getRows();
    if (columns.size() == 1) {
      if (target.getKeyMap().size() != 2) {
        FieldSpec spec = columns.elementAt(0);
        HashMap keyMap = new HashMap();
        keyMap.put(spec.name.toLowerCase(), new Integer(0));
        keyMap.put("rows@next", new Integer(1));
        target.setKeyMap(keyMap);
      }
    }

    for (int i = 0; i < columns.size(); i++) {
      FieldSpec field = columns.elementAt(i);
      String text = (String)rowValues.get(field.index);
      if (text == null) {
        text = "";
      }

      if (field.initialValue != null && (StringUtil.isEmpty(initialValueMode) || 
          initialValueMode.equals("null"))) {
        // An initial value containing a space is compared with the untrimmed text, any other with
        // the trimmed text, so initial value 0 matches "  0".
        if (field.initialValue.indexOf(' ') > -1) {
          if (field.initialValue.equals(text)) {
            rowValues.setElementAt(null, field.index);
            continue;
          }
        }
        else if (field.initialValue.equals(text.trim())) {
          rowValues.setElementAt(null, field.index);
          continue;
        }
      }

      // value keeps the untrimmed text for when TrimStrings is off.
      value.setLength(0);
      value.append(text);
      text = text.trim();
      if (field.type == Types.VARCHAR) {
        if (!trimStrings) {
          text = value.toString();
        }
        // A one-letter LANG code becomes the LANGUAGE_CODES entry at the position where CODE_CHARS
        // holds that letter; an unlisted letter stays as it is.
        if (field.dataType.equals("LANG") && 
            (langCodeFormat.equals("ISO639") || langCodeFormat.equals("ISO639-1")) &&
            !StringUtil.isEmpty(text) && text.length() == 1) {
          char code = text.charAt(0);
          for (int j = 0; j < CODE_CHARS.length; j++) {
            if (CODE_CHARS[j] == code) {
              text = LANGUAGE_CODES[j];
              break;
            }
          }
        }
      }
      else if (field.type == Types.DOUBLE || 
          field.type == Types.INTEGER ||
          field.type == Types.DECIMAL) {
        text = normalizeWildcard(text);
      }
      else {
        // Only all-digit text is parsed: a DATE needs at least 8 digits, a TIME with 6 or more is
        // parsed as is, and 4 or 5 digits are left-padded to 6, so 1230 becomes 001230.
        if (isDigits(text)) {
          if (field.type == Types.DATE && 
              text.length() >= 8) {
            String date = parseDateString(text, 
                timeZoneHours, timeZoneMinutes);
            if (date != null) {
              text = date;
            }
            else {
              rowValues.setElementAt(date, field.index);
              continue;
            }
          }
          else if (field.type == Types.TIME && 
              text.length() >= 6) {
            String time = parseTimeString(text);
            if (time != null) {
              text = time;
            }
            else {
              rowValues.setElementAt(null, field.index);
              continue;
            }
          }
          else if (field.type == Types.TIME && 
              text.length() >= 4) {
            String time = "";
            if (text.length() == 5) {
              time = parseTimeString("0" + text);
            }
            else {
              time = parseTimeString("00" + text);
            }
            if (time != null) {
              text = time;
            }
            else {
              rowValues.setElementAt(null, field.index);
              continue;
            }
          }
          else if ((field.type == Types.DATE || field.type == Types.TIME) && 
              this.ignoreInvalidDates) {
            rowValues.setElementAt(null, field.index);
            continue;
          }
        }
        else if ((field.type == Types.DATE || field.type == Types.TIME) && 
            this.ignoreInvalidDates) {
          rowValues.setElementAt(null, field.index);
          continue;
        }
      }

      // Text left empty by trimming becomes null in null mode.
      if (text.equals("") && (StringUtil.isEmpty(initialValueMode) || 
          initialValueMode.equals("null"))) {
        rowValues.setElementAt(null, field.index);
      }
      else {
        rowValues.setElementAt(text, field.index);
      }
    }

    rowValues.add(nextKey);
    return rowValues;
  }
  
  @Override
  public void fetchNext(OutputSink record)
    throws ApiException {
    // In count mode each record only feeds its Count value to collectCounts; no row is appended.
    if (this.countOnly) {
      FieldFormatter.collectCounts(this.countFields, 
          record.getValue("Count"), 
          this.context.getOutput());
      this.context.advance();
      return;
    }

    // Keys are mapped once, on the first record of the page.
    if (pageIndex == 1) {
      mapColumnKeys(record, this.queryContext.getOutput(), columns);
    }

    String nextKey = null;

    if (this.hasFilter) {
      nextKey = (rowOffset + pageIndex) + "";
    }
    else if (pageIndex == pageSize) {
      if (limit > 0) {
        if ((rowOffset + pageIndex) < (limit + offset)) {
          nextKey = (rowOffset + pageIndex) + "";
        }
      }
      else {
        nextKey = (rowOffset + pageIndex) + "";
      }
    }
    this.context.getOutput().appendRow(
        convertRow(record, columns, nextKey, this.context.getOutput()));
    pageIndex++;
    this.context.advance();
  }

}
