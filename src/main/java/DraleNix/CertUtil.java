package DraleNix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

class CertUtil {
    static String bytesToString(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    static byte[] stringToBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] subArray(byte[] b, int off, int len) {
        return ByteUtil.copyRange(b, off, len);
    }

    static byte[] decodeBase64(byte[] b) {
        return Base64.getMimeDecoder().decode(b);
    }

    static boolean sameName(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
