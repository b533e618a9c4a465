package DraleNix;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Inflates zlib data from an InflaterInput byte by byte; DecodeException 130 = more input needed. */
class InflaterStream {
    private final InflaterInput input;
    private Inflater inflater;
    private final byte[] in = new byte[4096];
    private final byte[] out = new byte[4096];
    private int pos;
    private int count;

    InflaterStream(InflaterInput input) {
        this.input = input;
    }

    void start() {
        inflater = new Inflater();
        pos = count = 0;
    }

    int read() {
        try {
            while (pos >= count) {
                if (inflater.finished()) {
                    return -1;
                }
                if (inflater.needsInput()) {
                    int n = input.read(in, 0, in.length);
                    if (n <= 0) {
                        throw new DecodeException(130, "More input is needed.");
                    }
                    inflater.setInput(in, 0, n);
                } else if (inflater.needsDictionary()) {
                    throw new DecodeException(104, "A preset dictionary is not supported.");
                }
                count = inflater.inflate(out);
                pos = 0;
            }
        } catch (DataFormatException e) {
            throw (DecodeException) new DecodeException(104, e.getMessage()).initCause(e);
        }
        return out[pos++] & 0xff;
    }
}
