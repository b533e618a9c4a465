package DraleNix;

import java.nio.charset.StandardCharsets;

class TextCodec {
    static byte[] encode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String decode(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.UTF_8);
    }
}
