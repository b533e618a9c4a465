package DraleNix;

import java.util.ArrayList;

/** The rows of a table, with header rows between groups. */
public class RowList extends ArrayList<Object> {
    public static class Header {
    }
}
