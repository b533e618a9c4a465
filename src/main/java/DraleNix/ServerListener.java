package DraleNix;

public interface ServerListener {
    void reportError(int code, String text);

    void checkTid(String tid, boolean[] success);

    void commitTid(String tid);

    void confirmTid(String tid);

    void reportTidEvent(String funcName, String tid, String type);

    void fetchFunctionInfoJco(String tid);

    void invokeJco(String controlRecord);

    void reportInfo(String dataRecord);

    void onStart();

    void loadJcoLibrary();

    void logMessage(String message);
}
