package DraleNix;

public class Constant {
    private final Object value;
    private final int dataType;

    public Constant(Object value) {
        this(value, java.sql.Types.VARCHAR);
    }

    public Constant(Object value, int dataType) {
        this.value = value;
        this.dataType = dataType;
    }

    public Object getValue() { return value; }
    public int getDataType() { return dataType; }
}
