package DraleNix;

public interface RfcCallback {
    void setError(int errorCode, String errorMsg);

    void logMessage(String message);

    void onRecord(byte[] recordBuffer, String structureName, String fieldList, String recordFormat, boolean[] chartypes);

    void onStatus(String statusMessage);
}
