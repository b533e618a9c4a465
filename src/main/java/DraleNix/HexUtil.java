package DraleNix;

class HexUtil {
    static byte parseByte(byte[] b, int pos) {
        return (byte) Integer.parseInt(new String(b, pos, 2, java.nio.charset.StandardCharsets.US_ASCII), 16);
    }

    static String toHex(byte[] b) {
        return java.util.HexFormat.of().formatHex(b);
    }

    static byte[] decode(String s) {
        s = s.replaceAll("\\s", "");
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }
}
