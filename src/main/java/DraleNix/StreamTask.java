package DraleNix;

/**
 * The coder role under its task names: transfer = decode, setHeader = setProperties,
 * bindInput/bindOutput = setInputStream/setOutputStream.
 */
abstract class StreamTask extends Coder {
    protected StreamTask(long methodId) {
        super(methodId);
    }

    public abstract void transfer() throws BitStreamException;

    public abstract void setHeader(byte[] header);

    @Override
    public void decode() throws BitStreamException {
        transfer();
    }

    @Override
    public void setProperties(byte[] properties) {
        setHeader(properties);
    }

    public void bindInput(int index, InputStreamSource source) throws BitStreamException {
        setInputStream(index, source);
    }

    public void bindOutput(int index, OutputStreamSource source) throws BitStreamException {
        setOutputStream(index, source);
    }

    public InputStreamSource inputPort(int index) {
        return inputs.getSource(index);
    }

    public OutputStreamSource outputPort(int index) {
        return (OutputStreamSource) outputs.items.get(index);
    }
}
