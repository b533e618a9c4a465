package DraleNix;

import java.util.ArrayList;

public class ColumnInfoList extends ArrayList<TableDescriptor> {
    @Override
    public TableDescriptor[] toArray() {
        return toArray(new TableDescriptor[0]);
    }
}
