package DraleNix;

public class ByteArrays extends ArrayUtil {
    public static byte[] copy(byte[] b) {
        return b == null ? null : java.util.Arrays.copyOf(b, b.length);
    }

    public static byte[] slice(byte[] b, int offset, int length) {
        return copyRange(b, offset, length);
    }
}
