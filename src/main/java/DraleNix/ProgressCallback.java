package DraleNix;

public interface ProgressCallback {
	void onStep(int step, String message);
	void onUpdate(String listName, int itemIndex, boolean isBeforeUpdate, boolean isUpdate, String untilDate);
	void onData(byte[] queryData, String orderInfo, String tableName, String payloadData, boolean[] dataSizeInfo);
	void onMessage(String message);
}
