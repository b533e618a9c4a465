package DraleNix;

public class OlapHierarchy {
    private String name = "";
    private String uniqueName = "";
    private String caption = "";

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
}
