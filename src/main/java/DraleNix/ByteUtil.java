package DraleNix;

public class ByteUtil extends ArrayUtil {
    public static int toInt(byte[] b, int offset) {
        return RfcValueConverter.bytesToNumber(b, offset, Math.min(4, b.length - offset), true);
    }
}
