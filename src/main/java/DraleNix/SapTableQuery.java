/*
 * Turns a parsed query node into the pieces of an SAP table read: a comma-separated list of
 * internal column names, a SQL-style where clause text and a count mode, or else a list of
 * SelectOption entries keyed by input index. setStructure and setTableName must be called before
 * parseSelection or parseOptions, because column lookups go through structure and the count and
 * row-width checks depend on tableName. parseSelection runs detectCountMode, buildColumnList and
 * buildWhereClause in that order. Results are kept in fields and read back through the getters.
 * The where clause builder and the option builder both walk the condition tree recursively and
 * leave out operands they cannot express.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class SapTableQuery
{
  /**
   * Pattern given to the date formatter when date constants are rewritten; it is public, so a
   * caller can change it before parsing.
   */
  public String dateFormat = "yyyyMMdd";
  private DateTimeValue formatter = new DateTimeValue();

  /**
   * Column metadata of the target table; every name lookup and the wildcard expansion read it, so
   * it must be set before parsing.
   */
  private ColumnSet structure = null;
  /**
   * Internal names already placed in the column list; appendColumn checks it to skip duplicates,
   * and nothing in this class clears it.
   */
  private List<String> columnNames = new ArrayList<String>();
  /**
   * Filled by parseOptions; each entry holds a column, an SAP operator code, low and high values
   * and an input index.
   */
  private List<SelectOption> options = new ArrayList<SelectOption>();
  
  private CountMode countMode = CountMode.NONE;
  /**
   * Read function name; the value RFC_READ_TABLE makes a count column an error and caps the
   * selected row width at 512 bytes.
   */
  private String tableName = "RFC_READ_TABLE";
  private String columnList = "";  
  private String whereClause = "";
  /**
   * Replaced by the alias of the count column when detectCountMode finds one.
   */
  private String countColumn = "count";  
  /**
   * When true, IS and IS NOT comparisons also match the column's initial value; see
   * appendCondition.
   */
  private boolean includeInitialValues = true;
  
  /**
   * Each step overwrites its own field, except that buildColumnList appends to columnNames rather
   * than replacing it.
   */
  public void parseSelection(Node xcoreNode) throws ApiException
  {
     this.countMode = detectCountMode(xcoreNode);
     this.columnList = buildColumnList(xcoreNode);
     this.whereClause = buildWhereClause(xcoreNode);
  }

  public void parseOptions(Node xcoreNode, boolean selectByBased) throws ApiException
  {
    // Fills the options list from the condition tree and replaces the where clause with the string
    // buildOptions returns.
    this.whereClause = buildOptions(xcoreNode, selectByBased);
  }
  
  /**
   * Maps the detected mode to the label a caller reads; NONE falls through to the same label as
   * the default branch.
   */
  public String getCountMode() {
    switch (countMode) {
      case INLINE :
        return "InlineCount";
      case COUNTONLY :
        return "CountOnly";
      case NONE :
      default :
        return "None";
    }
  }

  public List<String> getColumnNames() {
	  return columnNames;
  }

  public String getCountColumn() {
	 return countColumn;
  }

  public String getColumnList() {
    return columnList;
  }
  
  public String getWhereClause() {
    return whereClause;
  }

  public List<SelectOption> getOptions() {
    return options;
  }
  
  public void setTableName(String tableName) throws ApiException {
    this.tableName = tableName;
  }
  
  public void setStructure(ColumnSet structure) throws ApiException {
    this.structure = structure;
  }

  public void setIncludeInitialValues(boolean include) {
    includeInitialValues = include;
  }

  public enum CountMode
  {
    NONE,
    COUNTONLY,
    INLINE
  }
  
  /**
   * Only the first Locator named count is used, because the loop stops there. If that count is the
   * node's only column, the mode is COUNTONLY; if any other column sits beside it, the mode is
   * INLINE. The method throws before recording an alias when the read function is RFC_READ_TABLE.
   */
  private CountMode detectCountMode(Node xcoreNode) throws ApiException
  {
    CountMode countMode = CountMode.NONE;
    for (ColumnReference column : xcoreNode.getColumns()) {
      if (column instanceof Locator && OsUtils.areEqual(column.getName(), "count")) {
        if (OsUtils.areEqual("RFC_READ_TABLE", this.tableName)) {
          throw ErrorFactory.create("RFC Get Table", "Count is not supported when the Read Table Function is set to RFC_READ_TABLE. Try installing the Z_CUSTOM_READ_TABLE. See the included help for instructions.", new Object[0]);
        }
        this.countColumn = column.getAlias();
        if (xcoreNode.getColumns().size() == 1) {
          countMode = CountMode.COUNTONLY;
        }
        else
        {
          countMode = CountMode.INLINE;
        }
        break;
      }
    }
    return countMode;
  }

  private String buildColumnList(Node xcoreNode) throws ApiException
  {
    StringBuilder sb = new StringBuilder();
    // Bytes per row, summed from each column's other:leng property with 0 as the toInt fallback;
    // this sum is built only for RFC_READ_TABLE.
    int columnLength = 0;

    for (ColumnReference column : xcoreNode.getColumns()) {
      // A wildcard discards names already written to the builder and lists every structure column
      // except ReplicateDateTimeColumn; the break means columns after the wildcard are never read.
      if (column instanceof WildcardColumn) {
        sb.setLength(0);
        for (int i=0;i<this.structure.getColumnCount();i++) {
          if (!this.structure.getColumn(i).getName().equals("ReplicateDateTimeColumn")) {
            String internalName = DbHelper.getInternalName(this.structure.getColumn(i));
            if (sb.length() > 0) {
              sb.append(",");
            }
            sb.append(internalName);
            this.columnNames.add(internalName);
            if (this.tableName.equalsIgnoreCase("RFC_READ_TABLE")) {
              columnLength += OsUtils.toInt(this.structure.getColumnProperty(i, "other:leng"), 0);
            }
          }
        }
        break;
      }
      // Single columns go through appendColumn, which filters by table; Locator entries are
      // expanded through their children, and other column kinds are passed over.
      if (column instanceof NamedFieldRef) {
        if (OsUtils.areEqual(column.getName(), "ReplicateDateTimeColumn")) continue;
        columnLength += appendColumn(xcoreNode, (NamedFieldRef)column, this.columnNames, sb);
      }
      else {
        if (!(column instanceof Locator)) {
          continue;
        }
        columnLength += appendGroupColumns(xcoreNode, (Locator)column, this.columnNames, sb);
      }
    }
    
    // Example: three columns with lengths 200, 200 and 150 sum to 550, which exceeds 512 and
    // raises the error with 550 in the message.
    if (this.tableName.equalsIgnoreCase("RFC_READ_TABLE") && columnLength > 512) {
      throw ErrorFactory.create("RFC Get Table", "You have selected to return {0} bytes worth of data per row. However, SAP only allows 512 bytes to be returned. Select fewer columns to avoid this error. If you need to select more than 512 bytes of data, you can install the Z_CUSTOM_READ_TABLE function to SAP and update the connection to refer to it.", new Object[]{Integer.valueOf(columnLength)});
    }
    return sb.toString();
  }

  /**
   * Returns the bytes this column adds. The result is 0 when the column belongs to another table,
   * is already listed, or the read function is not RFC_READ_TABLE. A column with no table name is
   * treated as belonging to the node's table.
   */
  private int appendColumn(Node xcoreNode, NamedFieldRef column, List<String> columnNames, StringBuilder sb) throws ApiException
  {
    int columnLength = 0;
    if ((xcoreNode.getTableName().equals(column.getTableName())) || (OsUtils.isEmpty(column.getTableName()))) {
      ColumnMeta m = MetadataResolver.findColumn(column.getName(), this.structure);
      String internalName = DbHelper.getInternalName(m);
      if (!columnNames.contains(internalName)) {
        appendName(internalName, sb);
        if (this.tableName.equalsIgnoreCase("RFC_READ_TABLE")) {
          columnLength += OsUtils.toInt(m.getProperty("other:leng"), 0);
        }
        columnNames.add(internalName);
      }
    }
    return columnLength;
  }
  
  /**
   * Walks nested Locators depth first, so columns appear in the order their leaves occur; wildcard
   * children and expressions of other kinds add nothing.
   */
  private int appendGroupColumns(Node xcoreNode, Locator locator, List<String> columnNames, StringBuilder sb) throws ApiException {
    int columnLength = 0;
    for (Expression expr : locator.getChildren()) {
      if (expr instanceof Locator) {
        columnLength += appendGroupColumns(xcoreNode, (Locator)expr, columnNames, sb);
      } else {
        if (expr instanceof WildcardColumn)
          continue;
        if (expr instanceof NamedFieldRef)
          columnLength += appendColumn(xcoreNode, (NamedFieldRef)expr, columnNames, sb);
      }
    }
    return columnLength;
  }
  
  private void appendName(String name, StringBuilder sb) {
	  if (sb.length() > 0) {
		  sb.append(",");
	  }
	  sb.append(name);
  }
  
  /**
   * Collects date range flags while the condition is written, then closes any date range that is
   * bounded on one side only.
   */
  private String buildWhereClause(Node xcoreNode) throws ApiException
  {
    StringBuilder sb = new StringBuilder();
    Hashtable<String, RangeBounds> bounds = new Hashtable<String, RangeBounds>();

    if (xcoreNode.getCondition() != null) {
      if (appendCondition(xcoreNode, sb, xcoreNode.getCondition(), bounds)) {
        // A fully ignored condition may still have left text, such as a stray NOT, in the builder,
        // so the builder is cleared and no filter is produced.
        sb.setLength(0);
      }
    }
    
    // Hashtable enumeration order is not defined, so with several date columns the appended terms
    // may come in any order. Columns recorded only through =, <> or LIKE have neither flag and add
    // nothing.
    for (Enumeration<String> columns = bounds.keys(); columns.hasMoreElements();) {
      String col = columns.nextElement();
      RangeBounds b = bounds.get(col);
      
      // Example: col > constant sets only hasUpper (see recordBound), so the text gains AND col <
      // '99999999'. A column with both flags is left alone.
      if ((b.hasUpper) && (!b.hasLower)) {
        sb.append(" AND ")
          .append(col)
          .append(" < '")
          .append("99999999")
          .append("'");
      } else if ((b.hasLower) && (!b.hasUpper)) {
        sb.append(" AND ")
          .append(col)
          .append(" >= '")
          .append("00000000")
          .append("'");
      }
    }
    return sb.toString();
  }
  
  /**
   * Writes the text for expr into sb and returns true when expr could not be expressed and was
   * left out. On a true result sb may still hold partial text, such as the NOT written for a
   * negation, which the caller has to remove or discard.
   */
  private boolean appendCondition(Node xcoreNode, StringBuilder sb, Expression expr, Hashtable<String, RangeBounds> bounds) throws ApiException {
    boolean ignore = false;

    if ((expr instanceof AndCondition))
    {
      AndCondition andCond = (AndCondition)expr;
      // Each binary node is built in its own buffer so it can be trimmed or dropped before it
      // reaches sb.
      StringBuilder clause = new StringBuilder();
      clause.append("( ");
      
      boolean ignoreLeft = appendCondition(xcoreNode, clause, andCond.getLeft(), bounds);
      LogicalOperator lop = andCond.getOperator();
      
      if (ignoreLeft) {
        // Cutting back to the two opening characters erases whatever the ignored left side wrote,
        // and no operator is added, so the clause becomes ( right ).
        clause.setLength(2);
      } else if (lop == LogicalOperator.And) {
        clause.append(" AND ");
      } else if (lop == LogicalOperator.Or) {
        clause.append(" OR ");
      }
      boolean ignoreRight = appendCondition(xcoreNode, clause, andCond.getRight(), bounds);
      
      clause.append(" )");
      
      // Under OR, one ignored side makes the whole node ignored, because keeping the other side
      // alone would filter out rows the dropped side could match. Under AND the remaining side is
      // kept.
      if ((ignoreLeft) && (ignoreRight)) {
        ignore = true;
      } else if (((!ignoreLeft) && (!ignoreRight)) || (lop != LogicalOperator.Or)) {
        // Example: with the right side ignored under AND, the buffer reads ( a = 'x' AND  ) and
        // the last branch trims it to ( a = 'x' ). A right side that was an ignored negation
        // leaves AND NOT  ) and is trimmed the same way.
        if ((ignoreLeft) || ((ignoreRight) && (lop == LogicalOperator.And))) {
          // drop the dangling operator left behind by the ignored operand
          if (sb.lastIndexOf("NOT ") == sb.length() - 4) {
            // Removes a NOT that an enclosing negation wrote to sb just before this node.
            sb.setLength(sb.length() - 4);
          } else if (clause.lastIndexOf("AND NOT  )") == clause.length() - 10) {
            clause.setLength(clause.length() - 10);
            clause.append(")");
          } else if (clause.lastIndexOf("OR NOT  )") == clause.length() - 9) {
            clause.setLength(clause.length() - 9);
            clause.append(")");
          } else if (clause.lastIndexOf("AND  )") == clause.length() - 6) {
            clause.setLength(clause.length() - 6);
            clause.append(")");
          }
        }
      }  
      else {
        ignore = true;
      }

      if (!ignore) {
        sb.append(clause);
      }
    } else if ((expr instanceof NegatedCondition)) {
      NegatedCondition negatedCond = (NegatedCondition)expr;
      // The NOT is written before the operand is known; if the operand is ignored, the caller
      // trims it or discards the text.
      sb.append("NOT ");
      ignore = appendCondition(xcoreNode, sb, negatedCond.getCondition(), bounds);
    } else if ((expr instanceof Comparison)) {
      Comparison comparison = (Comparison)expr;
      Operand left = new Operand();
      Operand right = new Operand();
      
      // Comparisons between ReplicateDateTimeColumn and a constant, in either order, are left out
      // of the clause.
      if (((comparison.getRight() instanceof NamedFieldRef)) && ((comparison.getLeft() instanceof Constant)) && 
        (OsUtils.areEqual(((NamedFieldRef)comparison.getRight()).getName(), "ReplicateDateTimeColumn")))
      {
        ignore = true;
      }

      if (((comparison.getLeft() instanceof NamedFieldRef)) && ((comparison.getRight() instanceof Constant)) && 
        (OsUtils.areEqual(((NamedFieldRef)comparison.getLeft()).getName(), "ReplicateDateTimeColumn")))
      {
        ignore = true;
      }

      if ((comparison.getLeft() instanceof NamedFieldRef)) {
        left = toOperand((NamedFieldRef)comparison.getLeft(), true);
      } else if ((comparison.getLeft() instanceof Constant)) {
        left = MetadataResolver.readConstant((Constant)comparison.getLeft(), new Operand());
      } else {
        ignore = true;
      }
      
      if ((comparison.getRight() instanceof NamedFieldRef)) {
        right = toOperand((NamedFieldRef)comparison.getRight(), true);
      } else if ((comparison.getRight() instanceof Constant)) {
        right = MetadataResolver.readConstant((Constant)comparison.getRight(), new Operand());
      } else if ((comparison.getRight() instanceof ValueList)) {
        right = MetadataResolver.readValueList((ValueList)comparison.getRight(), new Operand());
      } else {
        ignore = true;
      }
      
      String comOp = toSqlOperator(comparison.getOperator());
           
      // Only column-to-constant and column-to-value-list forms are written. Column-to-column and
      // constant-to-constant are left out, as is any operator that toSqlOperator cannot map.
      if (((comparison.getRight() instanceof NamedFieldRef)) && ((comparison.getLeft() instanceof NamedFieldRef)))
        ignore = true;
      else if (((comparison.getRight() instanceof Constant)) && ((comparison.getLeft() instanceof Constant))) {
        ignore = true;
      }

      if (OsUtils.isEmpty(comOp)) {
        ignore = true;
      }
      if (!ignore)
      {
        if (((comparison.getLeft() instanceof NamedFieldRef)) && ((comparison.getRight() instanceof Constant))) {
          ColumnMeta meta = MetadataResolver.findColumn(((NamedFieldRef)comparison.getLeft()).getName(), this.structure);
          // Example with includeInitialValues: col IS x becomes ( col = 'init' OR col IS x ), and
          // IS NOT gives ( col <> 'init' AND col IS NOT x ), where init is the column's
          // other:initialvalue property. The closing bracket is added after the clause below. With
          // the flag false only the plain comparison is written.
          if ((comparison.getOperator() == ComparisonOperator.IS) || (comparison.getOperator() == ComparisonOperator.IS_NOT)) {
            if ((this.includeInitialValues) && (
              (comparison.getOperator() == ComparisonOperator.IS) || (comparison.getOperator() == ComparisonOperator.IS_NOT)))
            {
              String op = comparison.getOperator() == ComparisonOperator.IS ? "=" : "<>";
              String conn = comparison.getOperator() == ComparisonOperator.IS ? "OR" : "AND";
              sb.append("( " + left.value + " " + op + " '" + meta.getProperty("other:initialvalue") + "' " + conn + " ");
            }
          } else if (meta.getDataType() == java.sql.Types.DATE) {
            // date column
            right.value = formatValue(right.value);
            // Recorded with reverse true because the column is on the left, so > and >= set
            // hasUpper, while < and <= set hasLower.
            recordBound(bounds, left.value, comOp, true);
          } else if (meta.getDataType() == java.sql.Types.TIME) {
            // time column
            right.value = stripColons(right.value);
          }
        } else if (((comparison.getRight() instanceof NamedFieldRef)) && ((comparison.getLeft() instanceof Constant))) {
          // Mirrors the branch above for a constant on the left; reverse false makes constant <
          // col set the same flag as col > constant.
          ColumnMeta meta = MetadataResolver.findColumn(((NamedFieldRef)comparison.getRight()).getName(), this.structure);
          if (meta.getDataType() == java.sql.Types.DATE) {
            left.value = formatValue(left.value);
            recordBound(bounds, right.value, comOp, false);
          } else if (meta.getDataType() == java.sql.Types.TIME) {
            // Time constants lose their colons, so 10:15:00 becomes 101500.
            left.value = stripColons(left.value);
          }
        } else if (((comparison.getLeft() instanceof NamedFieldRef)) && ((comparison.getRight() instanceof ValueList))) {
          // Each list value is quoted on its own, so the values a and it's give ( 'a', 'it''s' ).
          StringBuilder sbRight = new StringBuilder();
          for (String it : right.values) {
            sbRight.append((sbRight.length() > 0 ? ", " : "") + quoteLiteral(it));
          }
          right.value = ("( " + sbRight.toString() + " )");
        }
        // Column operands pass through unchanged, while string and number operands are quoted
        // here.
        left.value = formatOperand(left);
        right.value = formatOperand(right);
        String clause = left.value + " " + comOp + " " + right.value;
        sb.append(clause);
        // Closes the bracket opened by the initial-value prefix; the condition repeats the one
        // above so both happen together.
        if (this.includeInitialValues && comparison.getLeft() instanceof NamedFieldRef && comparison.getRight() instanceof Constant
            && (comparison.getOperator() == ComparisonOperator.IS || comparison.getOperator() == ComparisonOperator.IS_NOT)) {
          sb.append(" )");
        }
      }
    }
    return ignore;
  }
  
  /**
   * Numbers are quoted as well as strings, so 5 is written as '5'. NULL-typed operands become the
   * keyword NULL, and anything else, such as a column name, is used as is.
   */
  private String formatOperand(Operand o) {
	  String value = o.value;
	  
	  if ((o.type == MetadataResolver.ValueType.STRING) || (o.type == MetadataResolver.ValueType.NUMBER)) {
	      value = quoteLiteral(o.value);
	  } else if (o.type == MetadataResolver.ValueType.NULL) {
		  value = "NULL";
	  }
	  
	  return value;
  }

  /**
   * Embedded single quotes are doubled, so it's becomes 'it''s'.
   */
  private String quoteLiteral(String value) {
	  String text = value == null ? null : value.replace("'", "''");
	  return "'" + text + "'";
  }
  
  /**
   * The where clause passes true to get the internal name; option building passes false and then
   * looks the column up by the returned name.
   */
  private Operand toOperand(NamedFieldRef col, boolean convertToInternalName) throws ApiException {
	  Operand ret = new Operand();
	  
	  ret.type = MetadataResolver.ValueType.COLUMN;
	  
	  if (convertToInternalName) {
		  ColumnMeta meta = MetadataResolver.findColumn(col.getName(), this.structure);
		  ret.value = DbHelper.getInternalName(meta);
	  } else {
		  ret.value = col.getName();
	  }
	  
	  return ret;
  }
  
  /**
   * Creates the entry for col on first use, so a column compared only with =, <> or LIKE still
   * gets an entry with neither flag. Example: > with reverse true sets hasUpper, and > with
   * reverse false sets hasLower.
   */
  private void recordBound(Hashtable<String, RangeBounds> bounds, String col, String op, boolean reverse)
  {
    RangeBounds b = null;
    if (bounds.containsKey(col)) {
      b = bounds.get(col);
    } else {
      b = new RangeBounds();
      bounds.put(col, b);
    }
    
    if (((reverse) && ((op.equals(">")) || (op.equals(">=")))) || ((!reverse) && ((op.equals("<")) || (op.equals("<="))))) {
      b.hasUpper = true;
    } else if (((!reverse) && ((op.equals(">")) || (op.equals(">=")))) || ((reverse) && ((op.equals("<")) || (op.equals("<="))))) {
      b.hasLower = true;
    }
  }
  
  /**
   * Only a non-null result for the top node is added here; the results for AND and OR nodes are
   * added inside buildOption itself.
   */
  private String buildOptions(Node xcoreNode, boolean selectByBased) throws ApiException
  {
    StringBuilder sb = new StringBuilder();
    if (xcoreNode.getCondition() != null) {
      SelectOption option = buildOption(false, xcoreNode.getCondition(), selectByBased);
      if (option != null) {
        this.options.add(option);
      }
    }

    return sb.toString();
  }
  
  /**
   * Returns an option for a single comparison, or null for a logical node or anything that cannot
   * be mapped. Logical nodes add their children's options straight to options. negate flips at
   * each NegatedCondition and reaches the comparison as an opcode inversion.
   */
  private SelectOption buildOption(boolean negate, Expression expr, boolean selectByBased) throws ApiException
  {
    SelectOption option = null;
    boolean ignore = false;
    
    if ((expr instanceof AndCondition)) {
      AndCondition andCondition = (AndCondition)expr;
      
      SelectOption left = buildOption(negate, andCondition.getLeft(), selectByBased);
      SelectOption right = buildOption(negate, andCondition.getRight(), selectByBased);
      
      // Children of an OR node are kept only when selectByBased is true; otherwise both sides are
      // dropped.
      if (left != null && (andCondition.getOperator() == LogicalOperator.And || selectByBased)) {
        this.options.add(left);
      }
      if (right != null && (andCondition.getOperator() == LogicalOperator.And || selectByBased)) {
        this.options.add(right);
      }
    }
    else if ((expr instanceof NegatedCondition)) {
      NegatedCondition negatedCondition = (NegatedCondition)expr;
      option = buildOption(!negate, negatedCondition.getCondition(), selectByBased);
    }
    else if ((expr instanceof Comparison)) {
      Comparison comparison = (Comparison)expr;
      Operand left = new Operand();
      Operand right = new Operand();
      ColumnMeta meta = null;
      
      if (((comparison.getLeft() instanceof NamedFieldRef)) && ((comparison.getRight() instanceof Constant))) {
        left = toOperand((NamedFieldRef)comparison.getLeft(), false);
        right = MetadataResolver.readConstant((Constant)comparison.getRight(), new Operand());
        meta = MetadataResolver.findColumn(left.value, this.structure);
      } else {
        if (((comparison.getLeft() instanceof Constant)) && ((comparison.getRight() instanceof NamedFieldRef))) {
          left = MetadataResolver.readConstant((Constant)comparison.getLeft(), new Operand());
          right = toOperand((NamedFieldRef)comparison.getRight(), false);
          meta = MetadataResolver.findColumn(right.value, this.structure);
        } else {
          ignore = true;
        }
      }
      
      // The input index comes from the column's other property, or from other:inputindex when
      // other is empty, with -1 as the toInt fallback. A column that ends at -1 is skipped.
      int inputIndex = -1;
      
      if (meta == null) {
        ignore = true;
      } else {
        if (!OsUtils.isEmpty(meta.getProperty("other"))) {
          inputIndex = OsUtils.toInt(meta.getProperty("other"), inputIndex);
        } else if (!OsUtils.isEmpty(meta.getProperty("other:inputindex"))) {
          inputIndex = OsUtils.toInt(meta.getProperty("other:inputindex"), inputIndex);
        }
        
        // A column named WORKSPACE that has an input index is skipped.
        if ((meta != null) && (inputIndex > -1 && !OsUtils.areEqual("VARIANT", meta.getName()) && 
          (OsUtils.areEqual("WORKSPACE", meta.getName())))) {
          ignore = true;
        }
      }
      
      if (inputIndex == -1) {
        ignore = true;
      }
      
      if (!ignore) {
        // Example: NOT (5 < col) maps to LT, mirrors to GT because the constant is on the left,
        // and negates to LE, giving col LE 5.
        String op = toSapOpcode(negate, comparison.getOperator(), comparison.getLeft(), comparison.getRight());
        if (meta.getDataType() == java.sql.Types.DATE) {
          if ((comparison.getRight() instanceof Constant)) {
            right.value = formatValue(right.value);
          } else {
            left.value = formatValue(left.value);
          }
        }
        
        if (((comparison.getLeft() instanceof Constant)) && ((comparison.getRight() instanceof NamedFieldRef))) {
          // Low and high both carry the constant, so the option describes a single value rather
          // than a span.
          option = new SelectOption(DbHelper.getInternalName(meta), op, left.value, left.value, inputIndex);
        } else {
          option = new SelectOption(DbHelper.getInternalName(meta), op, right.value, right.value, inputIndex);
        }
        // SQL wildcards become SAP pattern wildcards: LIKE AB% yields CP with AB* as both low and
        // high.
        if (comparison.getOperator() == ComparisonOperator.LIKE) {
          option.low = OsUtils.replace(option.low, "%", "*");
          option.high = OsUtils.replace(option.high, "%", "*");
        }
      }
    }
    
    return option;
  }
  
  /**
   * Only the operators below get a code, and any other leaves an empty string. Mirroring turns 5 <
   * col into col GT 5; negation then swaps each code for its complement, for example GT to LE and
   * CP to NP.
   */
  private String toSapOpcode(boolean negate, ComparisonOperator comparison, Expression left, Expression right)
  {
    String opcode = "";
    if (comparison == ComparisonOperator.BIGGER) {
      opcode = "GT";
    } else if (comparison == ComparisonOperator.BIGGER_EQUAL) {
      opcode = "GE";
    } else if (comparison == ComparisonOperator.EQUAL) {
      opcode = "EQ";
    } else if (comparison == ComparisonOperator.LIKE) {
      opcode = "CP";
    } else if (comparison == ComparisonOperator.NOT_EQUAL) {
      opcode = "NE";
    } else if (comparison == ComparisonOperator.SMALLER) {
      opcode = "LT";
    } else if (comparison == ComparisonOperator.SMALLER_EQUAL) {
      opcode = "LE";
    }
    if (((left instanceof Constant)) && ((right instanceof NamedFieldRef))) {
      if (opcode.equals("GT")) {
        opcode = "LT";
      } else if (opcode.equals("GE")) {
        opcode = "LE";
      } else if (opcode.equals("LT")) {
        opcode = "GT";
      } else if (opcode.equals("LE")) {
        opcode = "GE";
      }
    }
    if (negate) {
      if (opcode.equals("GT")) {
        opcode = "LE";
      } else if (opcode.equals("GE")) {
        opcode = "LT";
      } else if (opcode.equals("LT")) {
        opcode = "GE";
      } else if (opcode.equals("LE")) {
        opcode = "GT";
      } else if (opcode.equals("EQ")) {
        opcode = "NE";
      } else if (opcode.equals("NE")) {
        opcode = "EQ";
      } else if (opcode.equals("CP")) {
        opcode = "NP";
      }
    }
    return opcode;
  }
  
  /**
   * An operator without a mapping returns an empty string, which makes appendCondition leave the
   * comparison out.
   */
  private String toSqlOperator(ComparisonOperator comparison)
  {
    String op = "";
    if (comparison == ComparisonOperator.BIGGER) {
      op = ">";
    } else if (comparison == ComparisonOperator.BIGGER_EQUAL) {
      op = ">=";
    } else if (comparison == ComparisonOperator.EQUAL) {
      op = "=";
    } else if (comparison == ComparisonOperator.IN) {
      op = "IN";
    } else if (comparison == ComparisonOperator.IS) {
      op = "IS";
    } else if (comparison == ComparisonOperator.IS_NOT) {
      op = "IS NOT";
    } else if (comparison == ComparisonOperator.LIKE) {
      op = "LIKE";
    } else if (comparison == ComparisonOperator.NOT_EQUAL) {
      op = "<>";
    } else if (comparison == ComparisonOperator.SMALLER) {
      op = "<";
    } else if (comparison == ComparisonOperator.SMALLER_EQUAL) {
      op = "<=";
    }
    return op;
  }
  
  private String stripColons(String in) throws ApiException {
    return in.replace(":", "");
  }
  
  /**
   * Parses the constant with the shared formatter and writes it back out using the dateFormat
   * pattern.
   */
  private String formatValue(String columnValue) throws ApiException {
    return formatter.parse(columnValue, false, true).format(this.dateFormat);
  }
}
