package DraleNix;

public interface ProgressListener {
    void onError(int code, String message);

    void onProgress(long bytes, int percent);
}
