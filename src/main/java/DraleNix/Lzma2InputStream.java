package DraleNix;

import java.io.InputStream;
import org.tukaani.xz.LZMA2InputStream;

class Lzma2InputStream extends LZMA2InputStream {
    Lzma2InputStream(InputStream in, int dictSize) {
        super(in, dictSize);
    }
}
