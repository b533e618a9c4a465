package DraleNix;

import java.util.Arrays;

public class ArrayUtil {
    public static byte[] copyRange(byte[] b, int offset, int length) {
        return Arrays.copyOfRange(b, offset, offset + length);
    }
}
