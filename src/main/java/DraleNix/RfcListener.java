package DraleNix;

public interface RfcListener {
    void writeText(String text);

    void writeStatus(int code, String message);

    void writeMessage(String message);

    void writeRow(byte[] data, String name, String type, String value, boolean[] flags);
}
