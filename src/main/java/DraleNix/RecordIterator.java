package DraleNix;

import java.util.List;

/** The rows an operation pushed, read page by page (an EXEC's result kept between pages). */
public class RecordIterator {
    private final List<OutputSink> rows;
    private int position;
    private int timeout;
    private int bufferSize;
    private int workers;

    public RecordIterator(List<OutputSink> rows) {
        this.rows = rows;
    }

    public void setTimeout(int seconds) { timeout = seconds; }
    public void setBufferSize(int size) { bufferSize = size; }
    public void setWorkers(int count) { workers = count; }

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
