/*
 * Receives either a message through onError or a plain completion signal through onDone.
 */
package DraleNix;

public interface LifecycleCallback {
    void onError(String message);

    void onDone();
}
