package DraleNix;

/** Events of a compression: begin (skip flag), end, error (ignore flag), overwrite (names, flag), progress. */
public interface CompressionEventListener {
    void onFlag(int code, boolean[] keepReading);

    void onCode(int code);

    void onError(String message, int code, int errorKind, String source, boolean[] handled);

    void onMessages(String[] errors, boolean[] keepReading);

    void onData(byte[] resultData, String errorMessage, long resultCode, int bufferOffset);
}
