/*
 * Describes a result layout whose twenty column names follow those of JDBC
 * DatabaseMetaData.getProcedureColumns. It declares one string constant per column and a static
 * COLUMNS array built once when the class loads. Each COLUMNS entry gives the column name, a size
 * number and a java.sql.Types code.
 */
package DraleNix;

import java.sql.Types;

public class ProcedureColumns {
  /**
   * The constants spell the column names in the same order as the COLUMNS entries below.
   */
  public static final String PROCEDURE_CAT_COLUMN = "PROCEDURE_CAT";
  public static final String PROCEDURE_SCHEM_COLUMN = "PROCEDURE_SCHEM";
  public static final String PROCEDURE_NAME_COLUMN = "PROCEDURE_NAME";
  public static final String COLUMN_NAME_COLUMN = "COLUMN_NAME";  

  public static final String COLUMN_TYPE_COLUMN = "COLUMN_TYPE";
  public static final String DATA_TYPE_COLUMN = "DATA_TYPE";
  public static final String TYPE_NAME_COLUMN = "TYPE_NAME";
  public static final String PRECISION_COLUMN = "PRECISION";
  public static final String LENGTH_COLUMN = "LENGTH";
  public static final String SCALE_COLUMN = "SCALE";
  public static final String RADIX_COLUMN = "RADIX";
  public static final String NULLABLE_COLUMN = "NULLABLE";
  public static final String REMARKS_COLUMN = "REMARKS";
  public static final String COLUMN_DEF_COLUMN = "COLUMN_DEF";
  public static final String SQL_DATA_TYPE_COLUMN = "SQL_DATA_TYPE";
  public static final String SQL_DATETIME_SUB_COLUMN = "SQL_DATETIME_SUB";
  public static final String CHAR_OCTET_LENGTH_COLUMN = "CHAR_OCTET_LENGTH";
  public static final String ORDINAL_POSITION_COLUMN = "ORDINAL_POSITION";
  public static final String IS_NULLABLE_COLUMN = "IS_NULLABLE";
  public static final String SPECIFIC_NAME_COLUMN = "SPECIFIC_NAME";

  /**
   * The order of the entries is the column order. The array is built from string literals rather
   * than from the constants above, so renaming a constant does not change it.
   */
  public static ColumnInfo[] COLUMNS = null;
  
  static {
    // Each ColumnInfo pairs a name with a size and a type code. For example, PROCEDURE_NAME is
    // size 512 VARCHAR and ORDINAL_POSITION is size 12 INTEGER. Any name changed here must also be
    // changed in the matching constant.
    COLUMNS = new ColumnInfo[] { new ColumnInfo("PROCEDURE_CAT", 
            255, Types.VARCHAR), new ColumnInfo("PROCEDURE_SCHEM", 
            255, Types.VARCHAR), new ColumnInfo("PROCEDURE_NAME", 
            512, Types.VARCHAR), new ColumnInfo("COLUMN_NAME", 
            512, Types.VARCHAR), new ColumnInfo("COLUMN_TYPE", 
            12, Types.INTEGER), new ColumnInfo("DATA_TYPE", 
            12, Types.INTEGER), new ColumnInfo("TYPE_NAME", 
            32, Types.VARCHAR), new ColumnInfo("PRECISION", 
            12, Types.VARCHAR), new ColumnInfo("LENGTH", 
            32, Types.INTEGER), new ColumnInfo("SCALE", 
            5, Types.INTEGER), new ColumnInfo("RADIX", 
            5, Types.INTEGER), new ColumnInfo("NULLABLE", 
            5, Types.INTEGER), new ColumnInfo("REMARKS", 
            512, Types.VARCHAR), new ColumnInfo("COLUMN_DEF", 
            255, Types.VARCHAR), new ColumnInfo("SQL_DATA_TYPE", 
            12, Types.INTEGER), new ColumnInfo("SQL_DATETIME_SUB", 
            32, Types.INTEGER), new ColumnInfo("CHAR_OCTET_LENGTH", 
            12, Types.INTEGER), new ColumnInfo("ORDINAL_POSITION", 
            12, Types.INTEGER), new ColumnInfo("IS_NULLABLE", 
            5, Types.VARCHAR), new ColumnInfo("SPECIFIC_NAME", 
            255, Types.VARCHAR) };
  }
}
