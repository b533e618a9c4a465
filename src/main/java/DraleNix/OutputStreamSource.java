package DraleNix;

import java.io.OutputStream;

interface OutputStreamSource {
    OutputStream getOutputStream();

    /** The number of bytes to be written, -1 if unknown. */
    default long size() {
        return -1;
    }
}
