/*
 * Defines the sys_procedureparameters metadata table with seventeen fixed columns and turns the
 * procedure parameters fetched from the connection into its rows. The constructor fills the column
 * array before finishSetup runs; readRows then pulls catalog, schema, procedure, a column-name
 * filter and the IsOdbcTypeCode flag from the query conditions, fetches the parameters, drops
 * those whose name fails the filter, and writes each remaining one into a row vector at the index
 * constants below.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ProcedureParameterTable extends
    BaseMetadataTable {
  /**
   * Positions in the row vector built by readRows; each matches the slot of the same column in the
   * constructor.
   */
  public static final int CATALOG_NAME_COL = 0;
  public static final int SCHEMA_NAME_COL = 1;
  public static final int PROCEDURE_NAME_COL = 2;
  public static final int COLUMN_NAME_COL = 3;
  public static final int DIRECTION_COL = 4;
  public static final int DATA_TYPE_COL = 5;
  public static final int DATA_TYPE_NAME_COL = 6;
  public static final int NUMERIC_PRECISION_COL = 7;
  public static final int LENGTH_COL = 8;
  public static final int NUMERIC_SCALE_COL = 9;
  public static final int IS_NULLABLE_COL = 10;
  public static final int IS_REQUIRED_COL = 11;
  public static final int IS_ARRAY_COL = 12;
  public static final int DESCRIPTION_COL = 13;
  public static final int ORDINAL_COL = 14;
  public static final int VALUES_COL = 15;
  public static final int IS_ODBC_TYPE_CODE_COL = 16;
  public ProcedureParameterTable() throws Exception {
    super("sys_procedureparameters");
    columnCount = 17;
    extras = new ExtraColumn[0];
    // With no extra columns the array holds exactly the seventeen columns, all assigned before
    // finishSetup is called.
    columns = new ColumnMeta[columnCount + extras.length];
    columns[0] = createColumn(0, "CatalogName", 255);
    columns[1] = createColumn(1, "SchemaName", 255);
    columns[2] = createColumn(2, "ProcedureName", 512);
    columns[3] = createColumn(3, "ColumnName", 512);
    columns[4] = createColumn(4, "Direction");
    columns[5] = createColumn(5, "DataType");
    columns[6] = createColumn(6, "DataTypeName", 32);
    columns[7] = createColumn(7, "NumericPrecision");
    columns[8] = createColumn(8, "Length");
    columns[9] = createColumn(9, "NumericScale");
    columns[10] = createFlagColumn(10, "IsNullable");
    columns[11] = createFlagColumn(11, "IsRequired");
    columns[12] = createFlagColumn(12, "IsArray");
    columns[13] = createColumn(13, "Description", 512);
    columns[14] = createColumn(14, "Ordinal");
    columns[15] = createColumn(15, "Values", 2000);
    columns[16] = createColumn(16, "IsOdbcTypeCode", true);
    finishSetup();
  }
  @Override
  public List<OutputSink> readRows(DataProvider results,
      Node conditions, ParamContext context) throws Exception {
    // The provider must be a ResultSetImpl, or this cast throws ClassCastException.
    ResultSetImpl rs = (ResultSetImpl)results;
    ConnectionRef connection = rs.getConnection();
    String catalog = getStringValue(conditions, "CatalogName", context);
    String schema = getStringValue(conditions, "SchemaName", context);
    String procedure = getStringValue(conditions, "ProcedureName", context);
    ColumnFilter filter = getFilter(conditions, "ColumnName", context);
    String typeCodeArg = getStringValue(conditions, "IsOdbcTypeCode", context);
    // A missing IsOdbcTypeCode condition falls back to false, keeping the type codes as fetched.
    boolean isOdbcTypeCode = StringUtil.toBoolean(typeCodeArg, false);
    QueryOptions options = new QueryOptions();
    options.tables = true;
    options.views = false;
    options.synonyms = false;
    options.procedures = true;
    ViewInfo[] columns = null;
    try {
      columns = connection.fetchProcedureColumns(catalog, schema, 
          procedure, options);
    }
    catch (Exception ex) {
      // Any fetch failure surfaces as an ApiException carrying the described message and the
      // original cause.
      throw new ApiException("", StringUtil.describe(ex), ex);
    }
    // A null fetch result yields an empty row list rather than null.
    if (columns == null) return new ArrayList<OutputSink>();
    List<OutputSink> rows = new ArrayList<OutputSink>();
    for (int i = 0; i < columns.length; i++) {
      ViewInfo info = columns[i];
      Vector cols = new Vector(this.columns.length);
      // setSize fills the vector with nulls so the index-based set calls below work; Vector.set
      // throws for an index at or beyond the size.
      cols.setSize(this.columns.length);
      boolean match = true;
      // A LIKE pattern wins over an exact name, which is compared ignoring case; with neither set,
      // every parameter is kept.
      if (filter.pattern != null) {
        match = StringUtil.likeMatch(filter.pattern, info.getColumn());
      }
      else if (filter.exactName != null) {
        match = StringUtil.equalsIgnoreCase(filter.exactName, 
            info.getColumn());
      }
      if (!match) continue;
      cols.set(CATALOG_NAME_COL, info.getCatalog());
      cols.set(SCHEMA_NAME_COL, info.getSchema());
      cols.set(PROCEDURE_NAME_COL, info.getProcedure());
      cols.set(COLUMN_NAME_COL, info.getColumn());
      cols.set(DIRECTION_COL, info.getDirection() + "");
      int dataType = info.getDataType();
      // Only the numeric DataType value is converted; DataTypeName keeps the fetched name.
      if (isOdbcTypeCode) {
        dataType = toOdbcTypeCode(dataType);
      }
      cols.set(DATA_TYPE_COL, dataType + ""); 
      cols.set(DATA_TYPE_NAME_COL, info.getTypeName());
      cols.set(NUMERIC_PRECISION_COL, info.getPrecision() + "");
      cols.set(LENGTH_COL, info.getLength() + "");
      cols.set(NUMERIC_SCALE_COL, info.getScale() + "");
      cols.set(IS_NULLABLE_COL, info.isNullable() + "");
      cols.set(IS_REQUIRED_COL, info.isRequired() + "");
      // A missing IsArray attribute is written as "false".
      boolean isArray = StringUtil.toBoolean(info.getAttribute("IsArray"), 
          false);
      cols.set(IS_ARRAY_COL, isArray ? "true" : "false");
      cols.set(DESCRIPTION_COL, info.getDescription());
      cols.set(ORDINAL_COL, info.getOrdinal() + "");
      cols.set(VALUES_COL, info.getAttribute("values"));
      fillExtras(cols, info);
      // Each parameter becomes its own wrapped row, so the list follows the fetched parameter
      // order.
      RowSource source = new RowSource(false, 
          columnNames, cols, null);
      RowResult sink = new RowResult("", source);
      rows.add(new ResultWrapper(sink, true));
    }
    return rows;
  }
}
