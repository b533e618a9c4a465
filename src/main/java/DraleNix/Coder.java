package DraleNix;

/**
 * A 7z coder, known by its method id, with bound input and output streams.
 */
abstract class Coder {
    protected final long methodId;
    protected InputStreamSourceList inputs = new InputStreamSourceList();
    protected ItemList outputs = new ItemList();

    protected Coder(long methodId) {
        this.methodId = methodId;
    }

    public abstract void decode() throws BitStreamException;

    public abstract void setProperties(byte[] properties);

    public void setInputStream(int id, InputStreamSource source) throws BitStreamException {
        inputs.set(id, source);
    }

    public void setOutputStream(int id, OutputStreamSource source) throws BitStreamException {
        outputs.set(id, source);
    }
}
