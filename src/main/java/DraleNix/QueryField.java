package DraleNix;

import java.util.Vector;

public class QueryField {
    private final Vector ranges = new Vector();
    private String fieldName = "";
    private String selectionName = "";
    private String text = "";
    private int typeCode;
    private int length;
    private int decimals;
    private int kind;

    public Vector getRanges() {
        return ranges;
    }

    public String getName() {
        return fieldName;
    }

    public void setFieldName(String s) {
        fieldName = s;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public void setSelectionName(String s) {
        selectionName = s;
    }

    public void setText(String s) {
        text = s;
    }

    public String getTypeName() {
        return "" + typeCode;
    }

    public void setTypeCode(int t) {
        typeCode = t;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int n) {
        length = n;
    }

    public int getDecimals() {
        return decimals;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int k) {
        kind = k;
    }

    public static void kindToText(int kind, TextBuffer out) {
        out.setText(kind == 0 ? "S" : "P");
    }
}
