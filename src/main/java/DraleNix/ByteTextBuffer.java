package DraleNix;

public class ByteTextBuffer extends TextBuffer {
    public int set(byte[] b) {
        return setBytes(b);
    }

    public byte[] toBytes() {
        return getBytes();
    }

    public int append(byte[] b) {
        return appendBytes(b);
    }

    public String asString() {
        return getText();
    }

    public int setText(TextBuffer t) {
        return setText(t.getText());
    }

    public int reset() {
        return clear();
    }

    public char byteAt(int i) {
        return charAt(i);
    }
}
