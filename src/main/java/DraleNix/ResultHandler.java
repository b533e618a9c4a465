/*
 * Callback contract, extending CallbackHandler, for column metadata, row liveness flags, range
 * details, field descriptions, field values with their statuses, and messages.
 */
package DraleNix;

public interface ResultHandler extends CallbackHandler{
  void onColumnInfo(String colName, String colLabel, int colType, 
      String colTypeName, long precision, String scale, String radix, String remark, String dflt, 
      boolean col_nullable, boolean autoincrement, int position);
  void onRowFlags(int count, int count_live, boolean[] live);
  void onRangeInfo(String range_name, int row_count, int start);
  void onFieldInfo(String table, String field_name, String type, boolean is_null, int length);
  void onValueInfo(String table, String field_name, String value, String field_status, String row_status);
  void onMessage(String message);
}
