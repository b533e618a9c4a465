package DraleNix;

import java.util.Arrays;
import java.util.Base64;

class CertUtil {
    static String bytesToString(byte[] b) {
        return ByteUtil.toText(b);
    }

    static byte[] stringToBytes(String s) {
        return ByteUtil.toBytes(s);
    }

    static byte[] subArray(byte[] b, int off, int len) {
        return ByteUtil.copyRange(b, off, len);
    }

    static byte[] decodeBase64(byte[] b) {
        return Base64.getMimeDecoder().decode(b);
    }

    static boolean sameName(String a, String b) {
        return StringUtil.matches(a, b);
    }

    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
