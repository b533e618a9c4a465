package DraleNix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.tukaani.xz.LZMAInputStream;

/** LZMA (7z method 0x030101) decoder over XZ for Java. */
class StreamCopier {
    private int propsByte = 0x5d;
    private int dictSize = 1 << 23;

    /** The 5 property bytes: lc/lp/pb byte, then the dictionary size (little-endian). */
    void setPrefix(byte[] props) throws IOException {
        if (props.length < 5) {
            throw new UnsupportedPropertiesException("Unsupported LZMA properties");
        }
        propsByte = props[0] & 0xff;
        dictSize = 0;
        for (int i = 4; i >= 1; i--) {
            dictSize = dictSize << 8 | (props[i] & 0xff);
        }
    }

    void copy(InputStream in, OutputStream out, long outSize) throws IOException {
        LZMAInputStream lzma = new LZMAInputStream(in, outSize, (byte) propsByte, dictSize);
        byte[] buf = new byte[65536];
        int n;
        while ((n = lzma.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        out.flush();
    }
}
