package DraleNix;

import java.io.InputStream;

interface FileSystem {
    /** Opens the file at path, or returns null to skip it. */
    InputStream open(String path);

    void write(byte[] b, int off, int len);
}
