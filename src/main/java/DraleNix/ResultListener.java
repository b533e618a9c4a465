package DraleNix;

public interface ResultListener {
    void onBytesParameter(String tableName, byte[] rowData);

    void onStringParameter(String tableName, String fieldName, int type, int length, byte[] value);

    void onIntParameter(String name, int type, int length, byte[] value);

    void writeText(String text);

    void writeStatus(int statusType, String statusText);

    void writeMessage(String messageText);

    void writeRow(byte[] rowBytes, String rowText, String tableName, String fieldName, boolean[] rawBytes);
}
