package DraleNix;

import java.io.InputStream;

interface InputStreamSource {
    InputStream asStream();

    default InputStream getInputStream() {
        return asStream();
    }

    default long getBytesRead() {
        return 0;
    }

    default long getBytesWritten() {
        return 0;
    }

    /** The stream's size, -1 if unknown. */
    default long size() {
        return -1;
    }
}
