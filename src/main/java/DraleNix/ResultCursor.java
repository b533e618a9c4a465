package DraleNix;

public interface ResultCursor extends Chunk {
    default boolean next() throws Exception {
        return hasMoreRows();
    }
}
