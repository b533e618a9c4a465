package DraleNix;

public class OlapItem {
    private String name = "";
    private String uniqueName = "";
    private String caption = "";
    private String dataType = "";
    private boolean selected;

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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String s) {
        dataType = s;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }
}
