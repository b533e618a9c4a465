package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** A script data item: a path and named attribute values. */
public class DataItem implements Cloneable {
    private String path = "";
    private List<String[]> attributes = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void addAttribute(String name, String value) {
        attributes.add(new String[] {name, value});
    }

    /** The first value added under name, or null. */
    public String getAttribute(String name) {
        for (String[] a : attributes) {
            if (a[0].equals(name)) {
                return a[1];
            }
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DataItem copy = (DataItem) super.clone();
        copy.attributes = new ArrayList<>(attributes);
        return copy;
    }
}
