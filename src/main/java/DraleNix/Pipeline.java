package DraleNix;

import java.util.List;

public class Pipeline {
    private final Object settings;
    private final Chunk input;
    private MemoryResultTable rows;

    public Pipeline(SessionContext2 settings, Chunk input) {
        this.settings = settings;
        this.input = input;
    }

    public Pipeline(PipelineSettings settings, Chunk input) {
        this.settings = settings;
        this.input = input;
    }

    public Pipeline load(FieldMetadata[] columns, List<? extends List> values) {
        rows = new MemoryResultTable(columns);
        for (List row : values) {
            rows.addRow(row.toArray());
        }
        return this;
    }

    public Pipeline withRows(FieldMetadata[] columns, List<? extends List> values) {
        return load(columns, values);
    }

    public MemoryResultTable build() {
        return rows;
    }
}
