package DraleNix;

/** Where a remoting server connection writes its response packets. */
public interface ResultTarget {
    void write(byte[] packet) throws java.io.IOException;
}
