package DraleNix;

/**
 * This adds message and status callbacks to the base listener.
 */
public interface EventSink extends EventListenerBase
{
    /**
     * Handles a message event. 
     * @param message The message.
     */
    void onMessage(String message);
    /**
     * Handles a status detail event. 
     */
    void onStatusDetail(int section, String program, String description, String result);
    /**
     * Handles a status event.
     */
    void onStatus(int code, String program);
}
