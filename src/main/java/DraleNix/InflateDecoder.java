package DraleNix;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates DEFLATE data (raw, or zlib-wrapped when it starts with a zlib header) into a sink. */
class InflateDecoder {
    public boolean finished;
    private final ByteSink out;
    private Inflater inflater;
    private final byte[] buf = new byte[65536];

    InflateDecoder(ByteSink out) {
        this.out = out;
    }

    /** Decodes data from off on; returns the number of bytes used. */
    int decode(byte[] data, int off) {
        int len = data.length - off;
        if (inflater == null) {
            if (len < 2) {
                return 0;
            }
            int cmf = data[off] & 0xff;
            int flg = data[off + 1] & 0xff;
            inflater = new Inflater(!((cmf & 0x0f) == 8 && (cmf * 256 + flg) % 31 == 0));
        }
        if (finished || len == 0) {
            return 0;
        }
        inflater.setInput(data, off, len);
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                int n = inflater.inflate(buf);
                if (n > 0) {
                    out.write(buf, 0, n);
                } else if (inflater.needsDictionary()) {
                    throw new BitStreamException(501, "A preset dictionary is not supported.");
                }
            }
        } catch (DataFormatException e) {
            throw (BitStreamException) new BitStreamException(501, e.getMessage()).initCause(e);
        }
        finished = inflater.finished();
        return len - inflater.getRemaining();
    }
}
