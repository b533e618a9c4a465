package DraleNix;

import java.io.ByteArrayOutputStream;

/** Base64 decoder that keeps an incomplete quad for the next call; other characters are skipped. */
class Base64Decoder {
    private int quad;
    private int count;
    private boolean ended;

    byte[] decode(byte[] b, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(len * 3 / 4 + 3);
        for (int i = off; i < off + len && !ended; i++) {
            int c = b[i] & 0xff;
            int v = c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 'a' + 26
                : c >= '0' && c <= '9' ? c - '0' + 52 : c == '+' ? 62 : c == '/' ? 63 : -1;
            if (c == '=') {
                if (count == 2) {
                    out.write(quad >> 4);
                } else if (count == 3) {
                    out.write(quad >> 10);
                    out.write(quad >> 2);
                }
                ended = true;
            } else if (v >= 0) {
                quad = quad << 6 | v;
                if (++count == 4) {
                    out.write(quad >> 16);
                    out.write(quad >> 8);
                    out.write(quad);
                    quad = 0;
                    count = 0;
                }
            }
        }
        return out.toByteArray();
    }
}
