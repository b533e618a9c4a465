package DraleNix;

import java.util.Iterator;

public class PropertyIterator {
    private final Iterator<String> keys;
    private Object current;

    public PropertyIterator(Iterator<String> keys) {
        this.keys = keys;
    }

    public boolean moveNext() {
        if (!keys.hasNext()) {
            return false;
        }
        current = keys.next();
        return true;
    }

    public Object current() {
        return current;
    }
}
