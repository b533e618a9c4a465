package DraleNix;

class ColumnInfo {
  String name = "";
  String type = "";
  String label = "";
  String description = "";
  String defaultValue = "";
}
