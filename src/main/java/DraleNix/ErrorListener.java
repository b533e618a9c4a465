package DraleNix;

/** Hears the errors a cursor skips over. */
public interface ErrorListener {
    void onError(int code, Object source, String message);
}
