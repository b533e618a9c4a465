package DraleNix;

import java.util.ArrayList;
import java.util.List;

class ItemList {
    protected List<Object> items = new ArrayList<>();

    public void set(int index, Object item) {
        while (items.size() <= index) {
            items.add(null);
        }
        items.set(index, item);
    }
}
