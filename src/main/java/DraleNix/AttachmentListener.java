package DraleNix;

/** Events of an archive list: file begins (cancel flag), file ends, error, overwrite (names, flag), progress. */
public interface AttachmentListener {
    void onStatus(int current, boolean[] cancel);

    void onIndex(int count);

    void onError(String method, int errorcode, int pos, String message, boolean[] cancel);

    void onList(String[] contentTypes, boolean[] cancel);

    void onData(byte[] content, String name, long posInList, int totalCount);
}
