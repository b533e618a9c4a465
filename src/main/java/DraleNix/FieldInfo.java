package DraleNix;

public class FieldInfo {
    private String name = "";
    private String newName = "";
    private String description = "";
    private int decimals;
    private int length;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int n) {
        decimals = n;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int n) {
        length = n;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public void setNewName(String s) {
        newName = s;
    }

    public int getType() {
        return type;
    }

    public void setType(int t) {
        type = t;
    }

    public String getOriginalName() {
        return newName.length() > 0 ? newName : name;
    }
}
