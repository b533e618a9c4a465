package DraleNix;

public interface ImportListener extends ResultListener {
    void onSegmentStart(String segmentName, String rawText);

    void onSegmentEnd(String segmentName);

    void reportPair(String fieldName, String value);

    void onControlRecord(String controlRecord);

    void complete();
}
