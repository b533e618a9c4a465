package DraleNix;

/** The metadata of a column reference or a result column: its name and SQL type. */
public class Metadata {
    private final String name;
    private final int dataType;

    public Metadata(String name, int dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }
}
