package DraleNix;

class ColumnInfo {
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
}
