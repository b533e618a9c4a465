package DraleNix;

/** A key field of a table and its length in a change document's TABKEY. */
public class KeyColumn {
    public String name;
    public int length;

    public KeyColumn(String name, int length) {
        this.name = name;
        this.length = length;
    }
}
