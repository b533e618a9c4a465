package DraleNix;

public interface EventListener extends EventSink {
    void onConnected(String connectionName, String host, String database, String user, String url);
    void onTransfer(String transferType, boolean isSource, String direction, String logonName, long size, String address);
    void onQuery(String query, boolean uploadLog, boolean dynamicUid, String tableName, String user, String schema, String activityType, String additionalInfo);
    void onStatus(int sessionId, String status);
}
