package DraleNix;

public interface DecryptListener {
    byte[] getIv();

    void onData(int type, String data);
}
