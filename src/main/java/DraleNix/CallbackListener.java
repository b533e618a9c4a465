/*
 * Declares ten void callbacks through which an implementer receives status with progress, warnings
 * and errors with a level, record values with table, row, field and position strings, counts,
 * binary data with charset, layout and mask, messages, indexes, chunks and events.
 */
package DraleNix;

public interface CallbackListener {
	public abstract void onStatus(int progress, String status);

	public abstract void onWarning(int warningLevel, String warning);

	public abstract void onRecord(String table, String rowID, String fieldName, String pos, String row, String col,
			String value, boolean continuation);

	public abstract void onCount(int recordCount);

	public abstract void onError(int errorLevel, String errorMessage);

	public abstract void onBinary(byte[] binaryData, String fieldName, String charset, String layout, boolean[] mask);

	public abstract void onMessage(String message);

	public abstract void onIndex(int index);

	public abstract void onChunk(int index, long size, int chunkCount, byte[] chunkData);

	public abstract void onEvent(String eventType, String eventName, String eventData, long eventId, String eventDate,
			String eventTime);
}
