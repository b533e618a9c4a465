package DraleNix;

interface WriteHandler {
    void writeContent(byte[] b, int off, int len, boolean last);

    void writeDynamic(byte[] b, int off, int len, boolean last);
}
