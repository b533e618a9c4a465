package DraleNix;

import java.util.Arrays;

public class ByteStore {
    private byte[] data = new byte[0];

    public void append(byte[] b) {
        append(b, b.length);
    }

    public void append(byte[] b, int n) {
        byte[] r = Arrays.copyOf(data, data.length + n);
        System.arraycopy(b, 0, r, data.length, n);
        data = r;
    }

    public void set(byte[] b, int n) {
        data = Arrays.copyOf(b, n);
    }

    public void setBytes(byte[] b) {
        data = b == null ? new byte[0] : b.clone();
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public int size() {
        return data.length;
    }

    public int length() {
        return data.length;
    }

    public void setLength(int n) {
        data = Arrays.copyOf(data, n);
    }

    public void clear() {
        data = new byte[0];
    }
}
