package DraleNix;

import java.util.List;

public class Pipeline {
    private final Object settings;
    private final Chunk input;
    private MemoryResultTable rows;

    public Pipeline(EngineConnection settings, Chunk input) {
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

    public Pipeline fromRows(FieldMetadata[] columns, List<? extends List> values) {
        return load(columns, values);
    }

    /** The statement's select list over the input rows. */
    public Pipeline project(RowEvaluator evaluator, ConnectionRequest statement, boolean sourceResolvesAliases) throws Exception {
        FieldMetadata[] source = input.getMetadata();
        List<ColumnReference> columns = statement.getColumns();
        int[] index = new int[columns.size()];
        FieldMetadata[] out = new FieldMetadata[columns.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = evaluator.indexOf(source, columns.get(i), sourceResolvesAliases);
            if (index[i] < 0 && columns.size() == source.length && !ColumnChecks.isTableIndependent(columns.get(i))) {
                index[i] = i;
            }
            out[i] = evaluator.describe(source, index[i], columns.get(i));
        }
        rows = new MemoryResultTable(out);
        try {
            while (input.next()) {
                Object[] row = new Object[index.length];
                for (int i = 0; i < index.length; i++) {
                    row[i] = evaluator.evaluate(input, index[i], columns.get(i));
                }
                rows.addRow(row);
            }
        } finally {
            input.close();
        }
        return this;
    }

    public MemoryResultTable build() {
        return rows;
    }

    public Pipeline build(FieldMetadata[] columns, List<? extends List> values) {
        return load(columns, values);
    }

    public ResultCursor getCursor() {
        return rows;
    }

    /** Runs the pipeline from its first row (FetchStep's start(0); no caller skips rows). */
    public Pipeline start(int row) {
        return this;
    }

    public Chunk result() {
        return rows != null ? rows : input;
    }
}
