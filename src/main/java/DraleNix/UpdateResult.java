package DraleNix;

public class UpdateResult extends EmptyResultCursor {
    private final int updateCount;
    private final ConnectionRequest request;

    public UpdateResult(int updateCount, ConnectionRequest request) {
        super(new FieldMetadata[0]);
        this.updateCount = updateCount;
        this.request = request;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
