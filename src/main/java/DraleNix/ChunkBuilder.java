package DraleNix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Collects the bytes of one input chunk; setEncoding(encoding) names their text encoding (1 = base64). Base64 text
 * after the last whole group of four waits in the context (a StringBuilder) for the next chunk.
 */
class ChunkBuilder {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int encoding;
    private byte[] bytes = new byte[0];
    private final StringBuilder rest;

    ChunkBuilder(Object owner, Object context) {
        rest = (StringBuilder) context;
    }

    public void append(byte[] b) {
        data.write(b, 0, b.length);
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public void finish() {
        if (encoding != 1) {
            bytes = data.toByteArray();
            return;
        }
        rest.append(data.toString(StandardCharsets.ISO_8859_1).replaceAll("[^A-Za-z0-9+/=]", ""));
        int n = rest.length() / 4 * 4;
        bytes = Base64.getDecoder().decode(rest.substring(0, n));
        rest.delete(0, n);
    }

    public byte[] toBytes() {
        return bytes;
    }
}
