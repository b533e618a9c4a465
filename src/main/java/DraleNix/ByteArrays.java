package DraleNix;

public class ByteArrays extends ArrayUtil {
    public static byte[] slice(byte[] b, int offset, int length) {
        return copyRange(b, offset, length);
    }
}
