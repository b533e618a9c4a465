package DraleNix;

import java.util.ArrayList;

/** Tables found by a name pattern. */
public class TableList extends ArrayList<TableDescriptor> {
}
