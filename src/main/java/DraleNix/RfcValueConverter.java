package DraleNix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class RfcValueConverter {
    public static byte[] encodeText(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public static String decodeText(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] encodeNumber(String s) {
        return encodeText(s);
    }

    public static byte[] stringToBytes(String s) {
        return encodeText(s);
    }

    public static String bytesToString(byte[] b) {
        return decodeText(b);
    }

    public static byte[] encode(String s) {
        return encodeText(s);
    }

    public static String decode(byte[] b) {
        return decodeText(b);
    }

    public static byte[] toBytes(String s) {
        return encodeText(s);
    }

    public static String toText(byte[] b) {
        return decodeText(b);
    }

    public static byte[] convert(String s) {
        return encodeText(s);
    }

    public static byte[] encodeDefault(String s) {
        return encodeText(s);
    }

    public static String decodeDefault(byte[] b, int start, int length) {
        return new String(b, start, length, StandardCharsets.UTF_8);
    }

    public static byte[] encodeCharset(String s, String charset) {
        return s.getBytes(Charset.forName(charset));
    }

    public static String decodeCharset(byte[] b, int start, int length, String charset) {
        return new String(b, start, length, Charset.forName(charset));
    }

    public static int bytesToNumber(byte[] b, int offset, int length, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < length && offset + i < b.length; i++) {
            int k = bigEndian ? i : length - 1 - i;
            value = (value << 8) | (b[offset + k] & 0xff);
        }
        return value;
    }

    public static char[] toChars(String s) {
        return s == null ? new char[0] : s.toCharArray();
    }
}
