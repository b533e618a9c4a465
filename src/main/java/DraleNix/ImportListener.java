package DraleNix;

public interface ImportListener extends ResultListener {
    void openFile(String segmentName, String rawText);

    void reportWarning(String segmentName);

    void reportPair(String fieldName, String value);

    void fetchFunctionInfoJco(String controlRecord);

    void complete();
}
