package DraleNix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What an operation runs with: its input item (names in any case; Name# adds a value to Name), named
 * objects (the connection, the parsed query, the state store), the output item it fills and the rows it pushes (to a
 * ReadHandler, else collected), and the runner of sub-operations (ProcedureParser) on a child context.
 */
public class ApiContext implements ProcedureParser {
    private final OutputSink input;
    private OutputSink output = new OutputSink();
    private final Map<String, Object> objects;
    private final List<OutputSink> rows = new ArrayList<OutputSink>();
    private final List<String[]> messages = new ArrayList<String[]>();
    private ReadHandler handler;

    public ApiContext() {
        this(new OutputSink(), new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER));
    }

    public ApiContext(OutputSink input, Map<String, Object> objects) {
        this.input = input;
        this.objects = objects;
    }

    // inputs
    public String get(String name) { return input.get(name); }
    public String get(String name, int i) { return input.get(name, i); }
    public String getProperty(String name) { return get(name); }
    public String getPropertyAt(String name, int i) { return get(name, i); }
    public String getParamAt(String name, int i) { return get(name, i); }
    public String getParamValue(String name, int i) { return get(name, i); }
    public String getValue(String name, int i) { return get(name, i); }
    public String getString(String name) { return get(name); }
    public String getParam(String name) { return get(name); }
    public String getInput(String name) { return get(name); }
    public String getParameter(String name) { return get(name); }
    public String getOption(String name) { return get(name); }

    public String getValue(String name) { return get(name); }

    public int count(String name) { return input.countOf(name); }
    public int valueCount(String name) { return count(name); }
    public int countParam(String name) { return count(name); }
    public int getCount(String name) { return count(name); }
    public ApiContext getSettings() { return this; }
    public ApiContext getConfig() { return this; }
    public OutputSink getAttributes() { return input; }
    public OutputSink getParams() { return input; }
    public OutputSink getParameters() { return input; }
    public OutputSink getItem() { return input; }

    /** Sets an input value. */
    public void set(String name, String value) { input.set(name, value); }

    // objects
    public Object getObject(String name) { return objects.get(name); }
    public void setObject(String name, Object value) { objects.put(name, value); }

    // output
    public OutputSink getOutput() { return output; }
    public OutputSink getSink() { return output; }
    public void setOutput(String name, String value) { output.setColumn(name, value); }
    public void setValue(String name, String value) { output.setColumn(name, value); }
    public void setColumn(String name, String value) { output.setColumn(name, value); }
    public void setField(String name, String value) { output.setColumn(name, value); }
    public void setParam(String name, String value) { output.setColumn(name, value); }
    public void setParameter(String name, String value) { output.setColumn(name, value); }
    public void setProperty(String name, String value) { output.setColumn(name, value); }
    public void clearParam(String name) { output.remove(name); }

    /** Ends the output item: its row goes to the handler (or the collected rows); a new item starts. */
    public void push() throws ApiException {
        OutputSink item = output;
        OutputSink row = item.toRow();
        output = new OutputSink();
        output.setKeyMap(item.getKeyMap());
        output.setIndexed(item.isIndexed());
        if (handler != null) {
            handler.fetchNext(row);
        } else {
            rows.add(row);
        }
    }

    /** Ends a row read from another operation: the values set on the output item join it. */
    public void emit(OutputSink row) throws ApiException {
        OutputSink values = output.toRow();
        for (String n : values.getFieldNames()) {
            row.set(n, values.get(n));
        }
        output = new OutputSink();
        if (handler != null) {
            handler.fetchNext(row);
        } else {
            rows.add(row);
        }
    }

    public void addRow() throws ApiException { push(); }
    public void pushRow() throws ApiException { push(); }
    public void emitRow() throws ApiException { push(); }
    public void writeRow() throws ApiException { push(); }
    public void endRow() throws ApiException { push(); }
    public void nextRow() throws ApiException { push(); }
    public void advance() throws ApiException { push(); }
    public void emitOutput(String name, Object unused) throws ApiException { push(); }
    public void addResult(String name, Object unused) throws ApiException { push(); }
    public void flush() throws ApiException { push(); }

    /** Pushes the output item if columns were set on it since the last push. */
    public void flushPending() throws ApiException {
        if (output.toRow() != output) {
            push();
        }
    }
    public void finish() throws ApiException { push(); }

    public List<OutputSink> getRows() { return rows; }

    public void addMessage(String type, String message) { messages.add(new String[] {type, message}); }
    public void log(String type, String message) { addMessage(type, message); }
    public List<String[]> getMessages() { return messages; }

    // sub-operations: op runs on a child context whose input is item; its rows go to h (or are returned)
    public ApiContext child(OutputSink item) {
        return new ApiContext(item == null ? new OutputSink() : item, objects);
    }

    @Override
    public void execute(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException {
        ApiContext c = child(item);
        c.handler = h;
        OpRegistry.run(op, c);
    }

    public void run(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException { execute(op, item, h); }

    public OutputSink[] read(MetaDataSource op, OutputSink item) throws ApiException {
        ApiContext c = child(item);
        OpRegistry.run(op, c);
        return c.rows.toArray(new OutputSink[0]);
    }

    public OutputSink[] readRows(MetaDataSource op, OutputSink item) throws ApiException { return read(op, item); }

    /** Runs op and returns an iterator over the rows it pushed. */
    public RecordIterator openFunction(MetaDataSource op, OutputSink item) throws ApiException {
        return new RecordIterator(java.util.Arrays.asList(read(op, item)));
    }
}
