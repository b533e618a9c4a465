package DraleNix;

public class OlapProperty {
    private String name = "";
    private String caption = "";
    private String dataType = "";
    private int maxLength;
    private int octetLength;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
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

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int n) {
        maxLength = n;
    }

    public int getOctetLength() {
        return octetLength;
    }

    public void setOctetLength(int n) {
        octetLength = n;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }
}
