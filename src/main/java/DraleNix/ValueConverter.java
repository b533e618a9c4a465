package DraleNix;

public interface ValueConverter {
    Object cast(Object data, ColumnFormat format) throws Exception;
}
