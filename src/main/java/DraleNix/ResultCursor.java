package DraleNix;

public interface ResultCursor extends Chunk {
}
