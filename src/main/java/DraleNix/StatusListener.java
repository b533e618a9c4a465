/*
 * Receives log messages at five levels, errors with a code, plus start and end notifications.
 */
package DraleNix;

public interface StatusListener {
   void logInfo(String message);

   void logWarning(String message);

   void logError(int code, String message);

   void logDebug(String message);

   void logTrace(String message);

   void onStart();

   void onEnd();
}
