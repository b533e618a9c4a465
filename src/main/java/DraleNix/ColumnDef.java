package DraleNix;

public class ColumnDef {
    public String name;
    public int size;
    public int type;

    public ColumnDef(String name, int size, int type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }
}
