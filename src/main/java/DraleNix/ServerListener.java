package DraleNix;

public interface ServerListener {
    void reportError(int code, String text);

    void checkTid(String tid, boolean[] success);

    void commitTid(String tid);

    void confirmTid(String tid);

    void reportTidEvent(String funcName, String tid, String type);

    void rollbackTid(String tid);

    void onControlRecord(String controlRecord);

    void onDataRecord(String dataRecord);

    void onStart();

    void onIdocEnd();

    void logMessage(String message);
}
