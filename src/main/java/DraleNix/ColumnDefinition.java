package DraleNix;

public class ColumnDefinition extends ColumnInfo {
    public boolean explicit;
    public boolean nullable = true;
    public boolean temporary;
}
