package DraleNix;

import java.util.Vector;

public class OlapDimension {
    private String name = "";
    private String uniqueName = "";
    private String caption = "";
    private String description = "";
    private String dataType = "";
    private int kind;
    private int precision;
    private int order;
    private boolean selected;
    private final Vector hierarchies = new Vector();
    private final Vector properties = new Vector();

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String s) {
        uniqueName = s;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String s) {
        caption = s;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String s) {
        dataType = s;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int n) {
        kind = n;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int n) {
        precision = n;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int n) {
        order = n;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public Vector getHierarchies() {
        return hierarchies;
    }

    public Vector getProperties() {
        return properties;
    }
}
