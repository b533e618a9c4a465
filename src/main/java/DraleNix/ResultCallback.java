/*
 * Receives errors as a code and message, data bytes with their type, table and column, a table
 * alias at begin, and column metadata.
 */
package DraleNix;

public interface ResultCallback {
    void onError(int code, String message);
    void onData(byte[] data, String dataType, String table, String column, boolean[] isHidden);
    void onBegin(String tableAlias);
    void onItem(String columnAlias,
                String dataType,
                String charSetId,
                String columnName,
                boolean isKeyColumn);
}
