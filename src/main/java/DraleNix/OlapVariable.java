package DraleNix;

import java.util.Vector;

public class OlapVariable {
    private String name = "";
    private String uniqueName = "";
    private String caption = "";
    private String dataType = "";
    private String referenceDimension = "";
    private int kind;
    private int selectionType;
    private boolean entryRequired;
    private boolean selected;
    private VariableRange defaultRange = new VariableRange();
    private final Vector ranges = new Vector();

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String s) {
        uniqueName = s;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String s) {
        caption = s;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String s) {
        dataType = s;
    }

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

    public void setType(int n) {
        kind = n;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int n) {
        selectionType = n;
    }

    public boolean isEntryRequired() {
        return entryRequired;
    }

    public void setEntryRequired(boolean b) {
        entryRequired = b;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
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
