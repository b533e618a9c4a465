package DraleNix;

public class ChunkSource extends RowSource {
    public ChunkSource(Chunk rows, ConnectionHost settings) {
        super(rows, settings);
    }
}
