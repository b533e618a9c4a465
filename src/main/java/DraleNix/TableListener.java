package DraleNix;

public interface TableListener
{
    void onEntry(final int p0, final String p1);
    
    void onProgress(final long p0, final int p1);
}
