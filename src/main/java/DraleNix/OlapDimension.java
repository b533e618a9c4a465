package DraleNix;

import java.util.Vector;

public class OlapDimension extends OlapItem {
    private String description = "";
    private int kind;
    private int precision;
    private int order;
    private final Vector hierarchies = new Vector();
    private final Vector properties = new Vector();

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int n) {
        kind = n;
    }

    public void setPrecision(int n) {
        precision = n;
    }

    public int getOrder() {
        return order;
    }

    public Vector getHierarchies() {
        return hierarchies;
    }

    public Vector getProperties() {
        return properties;
    }
}
