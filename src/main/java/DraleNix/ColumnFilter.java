package DraleNix;

/** A column condition of a system-table query: a LIKE pattern or an exact name. */
public class ColumnFilter {
    public String pattern;
    public String exactName;
}
