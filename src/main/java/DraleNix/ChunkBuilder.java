package DraleNix;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/** Collects the bytes of one input chunk; append(encoding) names their text encoding (1 = base64). */
class ChunkBuilder {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int encoding;
    private byte[] bytes = new byte[0];

    ChunkBuilder(Object owner, Object context) {
    }

    public void append(byte[] b) {
        data.write(b, 0, b.length);
    }

    public void append(int encoding) {
        this.encoding = encoding;
    }

    public void finish() {
        bytes = encoding == 1 ? Base64.getMimeDecoder().decode(data.toByteArray()) : data.toByteArray();
    }

    public byte[] toBytes() {
        return bytes;
    }
}
