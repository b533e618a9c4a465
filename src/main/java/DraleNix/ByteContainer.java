package DraleNix;

abstract class ByteContainer {
    protected ByteStore store;

    protected abstract ByteStore newBuffer();

    public void write(byte[] b, int off, int len) {
        if (store == null) {
            store = newBuffer();
        }
        store.append(ByteUtil.copyRange(b, off, len));
    }
}
