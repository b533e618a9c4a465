/*
 * Callbacks for entry events, given an id and text, and for progress in bytes and percent.
 */
package DraleNix;

public interface TableListener
{
    void onEntry(final int eventId, final String value);
    
    void onProgress(final long bytes, final int percent);
}
