package DraleNix;

import java.util.ArrayList;

public class ColumnInfoList extends ArrayList<ColumnInfo2> {
    @Override
    public ColumnInfo2[] toArray() {
        return toArray(new ColumnInfo2[0]);
    }
}
