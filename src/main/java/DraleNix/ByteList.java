package DraleNix;

import java.io.ByteArrayOutputStream;

class ByteList extends ByteArrayOutputStream {
    void add(byte b) {
        write(b);
    }

    byte[] toArray() {
        return toByteArray();
    }
}
