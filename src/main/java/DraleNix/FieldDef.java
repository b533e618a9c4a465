package DraleNix;

public class FieldDef {
    private String name = "";
    private String description = "";
    private int length;
    private int offset;
    private String type = "";
    private String value = "";

    public FieldDef() {
    }

    public FieldDef(String name, String description, int length, int offset, String type, String value) {
        this.name = name;
        this.description = description;
        this.length = length;
        this.offset = offset;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int n) {
        length = n;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int n) {
        offset = n;
    }

    public String getType() {
        return type;
    }

    public void setType(String s) {
        type = s;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String s) {
        value = s == null ? "" : s;
    }
}
