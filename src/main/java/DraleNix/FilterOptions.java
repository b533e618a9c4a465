package DraleNix;

/** How a subquery filter treats its result. */
public class FilterOptions {
    /** Read the inner result once and keep it for later rows. */
    public boolean cacheResult = true;
}
