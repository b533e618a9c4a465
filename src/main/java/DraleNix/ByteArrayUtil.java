package DraleNix;

public class ByteArrayUtil extends ArrayUtil {
    public static byte[] subArray(byte[] b, int offset, int length) {
        return copyRange(b, offset, length);
    }
}
