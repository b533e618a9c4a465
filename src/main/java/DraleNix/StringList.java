package DraleNix;

import java.util.ArrayList;

public class StringList {
    private final ArrayList<String> items = new ArrayList<>();

    public int add(String s) {
        items.add(s);
        return 0;
    }

    public void clear() {
        items.clear();
    }

    public String get(int i) {
        return items.get(i);
    }

    public int lengthAt(int i) {
        String s = items.get(i);
        return s == null ? 0 : s.length();
    }

    public int size() {
        return items.size();
    }

    public int indexOf(String s) {
        for (int i = 0; i < size(); i++) {
            if (get(i).equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
