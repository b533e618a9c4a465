package DraleNix;

/** The SQL type worked out for a computed column. */
public class ColumnTypeInfo {
    public int typeCode;
    public int size;
    public int scale;
    public int precision;

    public ColumnTypeInfo(int typeCode, int size, int scale, int precision) {
        this.typeCode = typeCode;
        this.size = size;
        this.scale = scale;
        this.precision = precision;
    }
}
