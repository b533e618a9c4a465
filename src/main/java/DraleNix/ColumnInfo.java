package DraleNix;

class ColumnInfo {
  /**
   * Text fields start empty rather than null, while dataType, length, scale and autoIncrement stay
   * null until set.
   */
  String name = "";
  String type = "";
  String label = "";
  String description = "";
  String defaultValue = "";
  String dataType;
  String length;
  String scale;
  String autoIncrement;
  boolean primaryKey;
  int size;
  int sqlType;

  ColumnInfo() {
  }

  /** A result column of a metadata result set: name, display size, java.sql.Types type. */
  ColumnInfo(String name, int size, int sqlType) {
    this.name = name;
    this.size = size;
    this.sqlType = sqlType;
  }
}
