package DraleNix;

public class RowSource {
    private final Chunk rows;
    private final ConnectionHost settings;

    public RowSource(Chunk rows, ConnectionHost settings) {
        this.rows = rows;
        this.settings = settings;
    }

    public Chunk getRows() {
        return rows;
    }
}
