package DraleNix;

/**
 * Receives exception notifications.
 */
public interface ExceptionHandler {

    /**
     * Handles an exception.
     *
     * @param ex The exception to handle.
     *
     * @return the handler's result.
     */
    boolean handle(Exception ex);

    /**
     * Reports an exception.
     *
     * @param ex The exception to report.
     */
    void report(Exception ex);
}
