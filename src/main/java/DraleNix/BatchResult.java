package DraleNix;

public class BatchResult {
    public int rowCount;
    public int affectedCount;
    public int timestampType = -1;
    public Object maxValue;
    public Exception error;

    public void merge(BatchResult other) {
        if (other == null) {
            return;
        }
        rowCount += other.rowCount;
        affectedCount += other.affectedCount;
        if (other.maxValue != null) {
            addMaxValue(other.maxValue);
        }
        if (other.error != null) {
            error = other.error;
        }
    }

    @SuppressWarnings("unchecked")
    public void addMaxValue(Object value) {
        if (value instanceof ValueFormatter) {
            value = ((ValueFormatter) value).toDate();
        }
        if (value instanceof Comparable && (maxValue == null || ((Comparable) value).compareTo(maxValue) > 0)) {
            maxValue = value;
        }
    }
}
