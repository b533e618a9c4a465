package DraleNix;

import java.util.Arrays;

class ByteUtils {
    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
