package DraleNix;

import java.util.Vector;

public class OlapVariable extends OlapItem {
    private String referenceDimension = "";
    private int kind;
    private int selectionType;
    private boolean entryRequired;
    private VariableRange defaultRange = new VariableRange();
    private final Vector ranges = new Vector();

    public String getReferenceDimension() {
        return referenceDimension;
    }

    public void setReferenceDimension(String s) {
        referenceDimension = s;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int n) {
        kind = n;
    }

    public void setEntryRequired(boolean b) {
        entryRequired = b;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int n) {
        selectionType = n;
    }

    public VariableRange getDefaultRange() {
        return defaultRange;
    }

    public void setDefaultRange(VariableRange r) {
        defaultRange = r == null ? new VariableRange() : r;
    }

    public Vector getRanges() {
        return ranges;
    }
}
