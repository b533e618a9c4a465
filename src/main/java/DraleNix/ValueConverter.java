package DraleNix;

public interface ValueConverter {
    Object cast(Object data, ColumnFormat format) throws Exception;

    default Object convert(Object data, BatchOptions options) throws Exception {
        return cast(data, null);
    }
}
