package DraleNix;

/** The SQL type of an expression or a column type of a database, when one is known. */
public class TypeInfo {
    private static final TypeInfo EMPTY = new TypeInfo();

    public String typeName;
    public int typeCode;
    public int precision;
    public String ddlTypeName;
    public String createParams;
    public String dataTypeName;
    public boolean fixedLength;
    public boolean keepPrecision;
    public String maximumScale;
    public String minimumScale;
    public String[] systemTypeNames;

    public static TypeInfo empty() {
        return EMPTY;
    }
}
