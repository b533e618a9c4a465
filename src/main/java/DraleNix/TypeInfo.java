package DraleNix;

public class TypeInfo {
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
}
