/*
 * Describes the layout of a data-types result table and builds such tables in memory. The string
 * constants name its columns, and COLUMNS pairs ten of those names with a JDBC type code from
 * java.sql.Types, each with the same 255 value. buildDataTypesTable turns any ColumnDef array into
 * column descriptors, fills a MemoryResultTable with the given rows and returns it as a
 * ResultCursor.
 */
package DraleNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Provide a set of supported Data Types.
 */
public class DataTypesTable {
  public final static String TABLE_NAME = "sys_datatypes";

  public final static String TYPE_NAME_COL = "TypeName";
  public final static String PROVIDER_DB_TYPE_COL = "ProviderDbType";
  public final static String COLUMN_SIZE_COL = "ColumnSize";
  public final static String CREATE_FORMAT_COL = "CreateFormat";
  public final static String CREATE_PARAMETERS_COL = "CreateParameters";
  public final static String DATA_TYPE_COL = "DataType";
  public final static String IS_AUTO_INCREMENTABLE_COL = "IsAutoIncrementable";
  public final static String IS_BEST_MATCH_COL = "IsBestMatch";
  public final static String IS_CASE_SENSITIVE_COL = "IsCaseSensitive";
  public final static String IS_CONCURRENCY_TYPE_COL = "IsConcurrencyType";
  public final static String IS_FIXED_LENGTH_COL = "IsFixedLength";
  public final static String IS_FIXED_PRECISION_SCALE_COL = "IsFixedPrecisionScale";
  public final static String IS_LITERAL_SUPPORTED_COL = "IsLiteralSupported";
  public final static String IS_LONG_COL = "IsLong";
  public final static String IS_NULLABLE_COL = "IsNullable";
  public final static String IS_SEARCHABLE_COL = "IsSearchable";
  public final static String IS_SEARCHABLE_WITH_LIKE_COL = "IsSearchableWithLike";
  public final static String IS_UNSIGNED_COL = "IsUnsigned";
  public final static String LITERAL_PREFIX_COL = "LiteralPrefix";
  public final static String LITERAL_SUFFIX_COL = "LiteralSuffix";
  public final static String MAXIMUM_SCALE_COL = "MaximumScale";
  public final static String MINIMUM_SCALE_COL = "MinimumScale";

  // Other keys
  public final static String LENGTH_KEY = "length";
  public final static String MAX_LENGTH_KEY = "max length";
  public final static String PRECISION_KEY = "precision";
  public final static String SCALE_KEY = "scale";

  /**
   * Default column set. Only ten of the *_COL names have an entry here. buildDataTypesTable
   * creates its descriptors in this array order.
   */
  public final static ColumnDef[] COLUMNS =
      new ColumnDef[]{
          new ColumnDef(TYPE_NAME_COL, 255, Types.VARCHAR),
          new ColumnDef(PROVIDER_DB_TYPE_COL, 255, Types.INTEGER),
          new ColumnDef(COLUMN_SIZE_COL, 255, Types.INTEGER),
          new ColumnDef(CREATE_FORMAT_COL, 255, Types.VARCHAR),
          new ColumnDef(CREATE_PARAMETERS_COL, 255, Types.VARCHAR),
          new ColumnDef(DATA_TYPE_COL, 255, Types.VARCHAR),
          new ColumnDef(IS_FIXED_LENGTH_COL, 255, Types.BOOLEAN),
          new ColumnDef(IS_FIXED_PRECISION_SCALE_COL, 255, Types.BOOLEAN),
          new ColumnDef(MAXIMUM_SCALE_COL, 255, Types.INTEGER),
          new ColumnDef(MINIMUM_SCALE_COL, 255, Types.INTEGER)
      };

  /**
   * Build a result from the given column definitions and rows.
   */
  public static ResultCursor buildDataTypesTable(ColumnDef[] providerCodes, Vector codeRows) {
    // There is one descriptor per ColumnDef, in the same order. An empty array yields a table with
    // no columns.
    ColumnDescriptor[] cmd = new ColumnDescriptor[providerCodes.length];
    for (int ii = 0; ii < providerCodes.length; ii++) {
      // Each column gets its own two-entry list: a fixed marker followed by the SQL type name. For
      // example, a Types.INTEGER entry gives ["SystemDataType",
      // SqlTypes.getTypeName(Types.INTEGER)].
      List createParameters = new ArrayList();
      createParameters.add("SystemDataType");
      createParameters.add(SqlTypes.getTypeName(providerCodes[ii].type));
      // The ColumnDef name is passed twice and its type code carries through. The four leading
      // string arguments are empty, and the remaining numbers and flags are the same for every
      // column.
      cmd[ii] = new ColumnDescriptor(
          -1,
          "",
          "",
          "",
          "",
          providerCodes[ii].name,
          providerCodes[ii].name,
          providerCodes[ii].type,
          0, 2000, 0, 0,
          false, false, false, true, true,
          false,
          false,
          null,
          null,
          createParameters);
    }
    MemoryResultTable mrt = new MemoryResultTable(cmd);
    // Each element of codeRows must itself be a Vector, or the cast throws ClassCastException. Its
    // elements become one row, in the Vector's order. An empty codeRows gives a table with columns
    // but no rows.
    for (Iterator it = codeRows.iterator(); it.hasNext(); ) {
      Vector v = (Vector)it.next();
      mrt.addRow(v.toArray());
    }
    return mrt;
  }
}
