package DraleNix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class ByteUtil {
    static Charset charset(String name) {
        return name == null || name.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    static byte[] copyOfRange(byte[] src, int off, int len) {
        return Arrays.copyOfRange(src, off, off + len);
    }

    static byte[] slice(byte[] src, int off, int len) {
        return copyOfRange(src, off, len);
    }

    static byte[] copyOf(byte[] src, int off, int len) {
        return copyOfRange(src, off, len);
    }

    static byte[] stringToBytes(String s, String cs) {
        return s.getBytes(charset(cs));
    }

    static byte[] encode(String s, String cs) {
        return stringToBytes(s, cs);
    }

    static byte[] decode(String s, String cs) {
        return stringToBytes(s, cs);
    }

    static String decode(byte[] b, int off, int len) {
        return new String(b, off, len, Charset.defaultCharset());
    }

    static String decodeRange(byte[] b, int off, int len, String cs) {
        return new String(b, off, len, charset(cs));
    }

    static byte[] intToBytes(int v) {
        return longToBytes(v, 4);
    }

    static byte[] longToBytes(long v, int n) {
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>>= 8) {
            b[i] = (byte) v;
        }
        return b;
    }

    static String substring(String s, int start, int end) {
        return s.substring(start, end);
    }

    static boolean namesEqual(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static long parseHex(String s) {
        return Long.parseLong(s, 16);
    }

    static long parseHexLong(String s) {
        return Long.parseUnsignedLong(s, 16);
    }
}
