package DraleNix;

/** Response packets ready to be sent. */
abstract class PacketResponse implements ByteSource {
    protected final byte[] data;

    protected PacketResponse(byte[] data) {
        this.data = data;
    }

    @Override
    public long length() {
        return data.length;
    }

    @Override
    public void flush() {
    }

    public byte[] getData() {
        return data;
    }
}
