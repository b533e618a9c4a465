package DraleNix;

/** A selected column of a table read: name, SAP field name, java.sql type, DDIC type, initial value, row index. */
public class FieldSpec {
    public String name;
    public String internalName;
    public int type;
    public String dataType;
    public String initialValue;
    public int index;
}
