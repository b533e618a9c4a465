package DraleNix;

/** Whether a date column got an upper and/or a lower bound in a WHERE clause. */
public class RangeBounds {
    public boolean hasUpper;
    public boolean hasLower;
}
