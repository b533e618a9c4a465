package DraleNix;

public interface IdocListener {
    void onError(int code, String text);

    void onMessage(String text);

    void onWarning(String text);

    void onDocument(byte[] data, String text, String tableName, String fieldName, boolean[] flags);

    void onData(byte[] data);

    void onStatus(int code, String text, int value);
}
