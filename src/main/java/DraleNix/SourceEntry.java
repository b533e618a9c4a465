package DraleNix;

import java.io.InputStream;

/** One file of a 7z folder: where its data comes from, and its CRC, length and state after reading. */
class SourceEntry {
    InputStream stream;
    String path;
    long length;
    long digest;
    boolean complete;
}
