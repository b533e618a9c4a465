package DraleNix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class ByteUtil extends StringUtil {
    public static byte[] copyRange(byte[] b, int off, int len) {
        return Arrays.copyOfRange(b, off, off + len);
    }

    public static byte[] slice(byte[] b, int off, int len) {
        return copyRange(b, off, len);
    }

    // encoding: "hex", "base64", or a charset name ("" = UTF-8)
    public static byte[] decodeText(String s, String encoding) {
        if (s == null) return null;
        if ("hex".equalsIgnoreCase(encoding)) return HexUtil.decode(s);
        if ("base64".equalsIgnoreCase(encoding)) return Base64.getMimeDecoder().decode(s);
        return s.getBytes(isEmpty(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding));
    }

    public static String toText(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    public static String convert(byte[] b) {
        return toText(b);
    }

    public static long toLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = off; i < off + len; i++) v = (v << 8) | (b[i] & 0xff);
        return v;
    }

    // mode 1: base64 (MIME, line-wrapped), 2: hex, otherwise unchanged
    public static String encode(int mode, String s) {
        byte[] b = toBytes(s);
        if (mode == 1) return Base64.getMimeEncoder().encodeToString(b);
        if (mode == 2) return HexUtil.toHex(b);
        return s;
    }

    public static boolean namesEqual(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static long parseHex(String s) {
        return Long.parseLong(s, 16);
    }

    public static long parseHexLong(String s) {
        return parseHex(s);
    }

    public static byte[] copyOfRange(byte[] b, int off, int len) {
        return copyRange(b, off, len);
    }

    public static byte[] stringToBytes(String s, String charset) {
        return s.getBytes(isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }

    public static byte[] intToBytes(int v) {
        return longToBytes(v, 4);
    }

    public static byte[] longToBytes(long v, int n) {
        byte[] r = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>= 8) r[i] = (byte) v;
        return r;
    }

    public static String decode(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.UTF_8);
    }

    public static String decodeRange(byte[] b, int off, int len, String charset) {
        return new String(b, off, len, isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
    }

    public static byte[] copyOf(byte[] b, int off, int len) {
        return copyRange(b, off, len);
    }

    public static byte[] encode(String s, String charset) {
        return stringToBytes(s, charset);
    }

    public static byte[] decode(String s, String charset) {
        return stringToBytes(s, charset);
    }

    public static String substring(String s, int start, int end) {
        return s.substring(start, end);
    }

    public static int toInt(byte[] b, int offset) {
        return RfcValueConverter.bytesToNumber(b, offset, Math.min(4, b.length - offset), true);
    }
}
