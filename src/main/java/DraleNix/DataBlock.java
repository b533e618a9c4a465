package DraleNix;

import java.nio.ByteBuffer;

/** A fixed-size page of bytes holding records. */
public class DataBlock {
    private final ByteBuffer data;

    public DataBlock(int size) {
        data = ByteBuffer.allocate(size);
    }

    public long getLong(int offset) {
        return data.getLong(offset);
    }

    public void setLong(int offset, long value) {
        data.putLong(offset, value);
    }
}
