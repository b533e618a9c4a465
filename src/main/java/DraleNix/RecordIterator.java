package DraleNix;

import java.util.List;

/** The rows an operation pushed, read page by page (an EXEC's result kept between pages). */
public class RecordIterator {
    private final List<OutputSink> rows;
    private int position;

    public RecordIterator(List<OutputSink> rows) {
        this.rows = rows;
    }

    // the rows are in memory: no timeout, buffer or workers to set
    public void setTimeout(int seconds) { }
    public void setBufferSize(int size) { }
    public void setWorkers(int count) { }

    public boolean hasNext() {
        return position < rows.size();
    }

    public OutputSink nextRow() {
        return rows.get(position);
    }

    /** Emits the current row (with the values set on ctx's output) and moves on. */
    public void advance(ApiContext ctx) throws ApiException {
        ctx.emit(rows.get(position++));
    }
}
