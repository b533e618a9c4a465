/*
 * Turns fixed-width integers, floats, doubles and strings into bytes and hands them to the
 * subclass's writeRaw, which is the only output path. The instance write methods stage bytes in
 * one shared scratch array and then call writeRaw on its leading bytes. The static put helpers
 * encode the same values into a caller's array at an offset instead. writeShort, writeInt24,
 * writeInt, writeLong, writeFloat and writeDouble emit the most significant byte first, and the LE
 * variants emit the least significant byte first. Reading and flushing are left entirely to
 * subclasses.
 */
package DraleNix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class AbstractDataStream implements DataSink {

    /**
     * Scratch array reused by every fixed-width write on this instance. A writeRaw implementation
     * must use or copy the bytes before it returns, because the next write overwrites them.
     */
    private byte[] buffer = new byte[255];

    protected AbstractDataStream() {
        super();
    }

    public abstract void writeRaw(byte[] buf, int off, int len) throws IOException;

    public abstract int readInt() throws IOException;

    public abstract byte[] readBytes() throws IOException;

    public abstract void flush() throws IOException;

    /**
     * Little-endian: the low byte goes first. For example, 0x1234 stores 0x34 at offset and 0x12
     * at offset+1, and bits above 16 are dropped. The caller must leave room for two bytes, or the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    public static void putShort(byte[] buf, int offset, int value) throws IOException {
        buf[0 + offset] = (byte) (0xff & value);
        buf[1 + offset] = (byte) (0xff & value >>> 8);
    }

    /**
     * Little-endian over four bytes. For example, 0x01020304 is stored as 04 03 02 01 starting at
     * offset.
     */
    public static void putInt(byte[] buf, int offset, int value) throws IOException {
        buf[0 + offset] = (byte) (0xff & value);
        buf[1 + offset] = (byte) (0xff & value >>> 8);
        buf[2 + offset] = (byte) (0xff & value >>> 16);
        buf[3 + offset] = (byte) (0xff & value >>> 24);
    }

    /**
     * Each byte is masked as a long before it is narrowed, so all eight bytes of the 64-bit value
     * are kept, least significant first.
     */
    public static void putLong(byte[] buf, int offset, long value) throws IOException {
        buf[0 + offset] = (byte) ((int) (0xffL & value));
        buf[1 + offset] = (byte) ((int) (0xffL & value >>> 8));
        buf[2 + offset] = (byte) ((int) (0xffL & value >>> 16));
        buf[3 + offset] = (byte) ((int) (0xffL & value >>> 24));
        buf[4 + offset] = (byte) ((int) (0xffL & value >>> 32));
        buf[5 + offset] = (byte) ((int) (0xffL & value >>> 40));
        buf[6 + offset] = (byte) ((int) (0xffL & value >>> 48));
        buf[7 + offset] = (byte) ((int) (0xffL & value >>> 56));
    }

    /**
     * Big-endian: 0x1234 stores 0x12 at offset and 0x34 at offset+1.
     */
    public static void putShortBigEndian(byte[] buf, int offset, int value) throws IOException {
        buf[1 + offset] = (byte) (0xff & value);
        buf[offset] = (byte) (0xff & value >>> 8);
    }

    /**
     * Big-endian over four bytes. For example, 0x01020304 is stored as 01 02 03 04.
     */
    public static void putIntBigEndian(byte[] buf, int offset, int value) throws IOException {
        buf[3 + offset] = (byte) (0xff & value);
        buf[2 + offset] = (byte) (0xff & value >>> 8);
        buf[1 + offset] = (byte) (0xff & value >>> 16);
        buf[0 + offset] = (byte) (0xff & value >>> 24);
    }

    public static void putLongBigEndian(byte[] buf, int offset, long value) throws IOException {
        buf[7 + offset] = (byte) ((int) (0xffL & value));
        buf[6 + offset] = (byte) ((int) (0xffL & value >>> 8));
        buf[5 + offset] = (byte) ((int) (0xffL & value >>> 16));
        buf[4 + offset] = (byte) ((int) (0xffL & value >>> 24));
        buf[3 + offset] = (byte) ((int) (0xffL & value >>> 32));
        buf[2 + offset] = (byte) ((int) (0xffL & value >>> 40));
        buf[1 + offset] = (byte) ((int) (0xffL & value >>> 48));
        buf[0 + offset] = (byte) ((int) (0xffL & value >>> 56));
    }

    @Override
    public void writeByte(int b) throws IOException {
        buffer[0] = (byte) (0xff & b);
        writeRaw(buffer, 0, 1);
    }

    @Override
    public void writeShort(int s) throws IOException {
        buffer[1] = (byte) (0xff & s);
        buffer[0] = (byte) (0xff & s >>> 8);
        writeRaw(buffer, 0, 2);
    }

    @Override
    public void writeInt24(int i) throws IOException {
        buffer[2] = (byte) (0xff & i);
        buffer[1] = (byte) (0xff & i >>> 8);
        buffer[0] = (byte) (0xff & i >>> 16);
        writeRaw(buffer, 0, 3);
    }

    @Override
    public void writeInt(int i) throws IOException {
        buffer[3] = (byte) (0xff & i);
        buffer[2] = (byte) (0xff & i >>> 8);
        buffer[1] = (byte) (0xff & i >>> 16);
        buffer[0] = (byte) (0xff & i >>> 24);
        writeRaw(buffer, 0, 4);
    }

    @Override
    public void writeLong(long l) throws IOException {
        buffer[7] = (byte) ((int) (0xffL & l));
        buffer[6] = (byte) ((int) (0xffL & l >>> 8));
        buffer[5] = (byte) ((int) (0xffL & l >>> 16));
        buffer[4] = (byte) ((int) (0xffL & l >>> 24));
        buffer[3] = (byte) ((int) (0xffL & l >>> 32));
        buffer[2] = (byte) ((int) (0xffL & l >>> 40));
        buffer[1] = (byte) ((int) (0xffL & l >>> 48));
        buffer[0] = (byte) ((int) (0xffL & l >>> 56));
        writeRaw(buffer, 0, 8);
    }

    @Override
    public void writeShortLE(int s) throws IOException {
        buffer[0] = (byte) (0xff & s);
        buffer[1] = (byte) (0xff & s >>> 8);
        writeRaw(buffer, 0, 2);
    }

    @Override
    public void writeInt24LE(int s) throws IOException {
        buffer[0] = (byte) (0xff & s);
        buffer[1] = (byte) (0xff & s >>> 8);
        buffer[2] = (byte) (0xff & s >>> 16);
        writeRaw(buffer, 0, 3);
    }

    @Override
    public void writeIntLE(int i) throws IOException {
        buffer[0] = (byte) (0xff & i);
        buffer[1] = (byte) (0xff & i >>> 8);
        buffer[2] = (byte) (0xff & i >>> 16);
        buffer[3] = (byte) (0xff & i >>> 24);
        writeRaw(buffer, 0, 4);
    }

    @Override
    public void writeLongLE(long l) throws IOException {
        buffer[0] = (byte) ((int) (0xffL & l));
        buffer[1] = (byte) ((int) (0xffL & l >>> 8));
        buffer[2] = (byte) ((int) (0xffL & l >>> 16));
        buffer[3] = (byte) ((int) (0xffL & l >>> 24));
        buffer[4] = (byte) ((int) (0xffL & l >>> 32));
        buffer[5] = (byte) ((int) (0xffL & l >>> 40));
        buffer[6] = (byte) ((int) (0xffL & l >>> 48));
        buffer[7] = (byte) ((int) (0xffL & l >>> 56));
        writeRaw(buffer, 0, 8);
    }

    @Override
    public void writeBytes(byte[] buf) throws IOException {
        writeRaw(buf, 0, buf.length);
    }

    @Override
    public int writeString(String s, Charset charset) throws IOException {
        byte[] bytes = stringToBytes(s, charset);
        writeBytes(bytes);
        return bytes.length;
    }

    @Override
    public void writeFloat(float f) throws IOException {
        writeBytes(floatToBytes(f));
    }

    @Override
    public void writeFloatLE(float f) throws IOException {
        writeBytes(reverseBytes(floatToBytes(f)));
    }

    @Override
    public void writeDouble(double d) throws IOException {
        writeBytes(doubleToBytes(d));
    }

    @Override
    public void writeDoubleLE(double d) throws IOException {
        writeBytes(reverseBytes(doubleToBytes(d)));
    }

    public static byte[] floatToBytes(float f) throws IOException {
        // A freshly allocated ByteBuffer uses big-endian byte order, and that order fixes the
        // layout of the returned array.
        return ByteBuffer.allocate(4).putFloat(f).array();
    }

    public static byte[] doubleToBytes(double d) throws IOException {
        return ByteBuffer.allocate(8).putDouble(d).array();
    }

    /**
     * Returns null for a null string. The charset is looked up again by its name, and any encoding
     * failure is rethrown as an IOException with a null message and the original exception as its
     * cause.
     */
    public static byte[] stringToBytes(String s, Charset charset) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return s.getBytes(charset.name());

        } catch (Exception e) {
            throw new IOException(null, e);
        }
    }

    /**
     * Always throws. A non-null exception passes on only its message, not itself as a cause, and a
     * null one produces a fixed message.
     */
    protected void handleWriteError(Exception e) throws IOException {
        if (e != null) {
            throw new IOException(e.getMessage());
        } else {
            throw new IOException("Cannot write bytes to the stream.");
        }
    }

    /**
     * Builds a new reversed array and leaves the input untouched, so [1, 2, 3] gives [3, 2, 1] and
     * an empty array gives an empty one.
     */
    public static byte[] reverseBytes(byte[] data) throws IOException {
        byte[] result = new byte[data.length];
        int j = result.length - 1;
        for (byte aData : data) {
            result[j--] = aData;
        }
        return result;
    }
}
