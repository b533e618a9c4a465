package DraleNix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ByteAccumulator {
    private byte[] data = new byte[0];

    public String get() {
        return asString();
    }

    public void set(String s) {
        setString(s);
    }

    public String getValue() {
        return asString();
    }

    public void setValue(String s) {
        setString(s);
    }

    public String getText() {
        return asString();
    }

    public String getResult() {
        return asString();
    }

    public String asString() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public void setString(String s) {
        data = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return data.clone();
    }

    public void setBytes(byte[] b) {
        data = b == null ? new byte[0] : b.clone();
    }

    public void copyFrom(byte[] b, int len) {
        data = Arrays.copyOf(b, len);
    }

    public void clear() {
        data = new byte[0];
    }

    public void reset() {
        clear();
    }

    public int length() {
        return data.length;
    }

    public void append(String s) {
        append(s, s.length());
    }

    public void append(String s, int n) {
        byte[] b = s.substring(0, Math.min(n, s.length())).getBytes(StandardCharsets.UTF_8);
        byte[] r = Arrays.copyOf(data, data.length + b.length);
        System.arraycopy(b, 0, r, data.length, b.length);
        data = r;
    }

    public boolean endsWith(String s) {
        return asString().endsWith(s);
    }

    public int intValue() {
        try {
            return Integer.parseInt(asString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean equals(Object o) {
        if (o instanceof String) {
            return asString().equals(o);
        }
        return o instanceof ByteAccumulator && Arrays.equals(data, ((ByteAccumulator) o).data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
