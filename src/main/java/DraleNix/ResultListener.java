package DraleNix;

public interface ResultListener {
    void onBytesParameter(String paramCode, byte[] paramValue);

    void onStringParameter(String paramCode, String paramValue, int codePage, int codeIncr, byte[] byteValue);

    void onIntParameter(String paramCode, int paramValue, int codePage, byte[] byteValue);

    void writeText(String text);

    void writeStatus(int statusType, String statusText);

    void writeMessage(String messageText);

    void writeRow(byte[] rowBytes, String rowText, String tableName, String fieldName, boolean[] rawBytes);
}
