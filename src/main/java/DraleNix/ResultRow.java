package DraleNix;

import java.util.Vector;

public class ResultRow {
    private Vector fields = new Vector();
    private boolean unicode;
    private int intType;

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    public void addColumn(String name, int length, int type, int scale, int offset) {
        fields.add(new FieldValue(name, length, type, intType, scale, offset, unicode));
    }

    public void addField(String name, int length, int type, int decimals, int offset) {
        addColumn(name, length, type, decimals, offset);
    }

    public void clear() {
        fields.clear();
    }

    public void clearValues() {
        for (Object o : fields) {
            ((FieldValue) o).rawValue = new byte[0];
            ((FieldValue) o).stringValue = "";
        }
    }

    public void prepareValues() {
        fields.clear();
    }

    public void setColumnValue(String name, int length, int type, int scale, int offset, byte[] data, int n, RfcBase fn, boolean convert) {
        fields.add(new FieldValue(name, length, type, intType, scale, offset, unicode, data, n, fn, convert));
    }

    public Vector getFields() {
        return fields;
    }

    public Vector getValues() {
        return fields;
    }

    private FieldValue find(String name) {
        for (Object o : fields) {
            if (((FieldValue) o).getName().equalsIgnoreCase(name)) {
                return (FieldValue) o;
            }
        }
        throw new RfcException(432, "Field '" + name + "' not found.");
    }

    public String getValue(String name) {
        return find(name).getValueText();
    }

    public String getString(String name) {
        return getValue(name);
    }

    public byte[] getBytes(String name) {
        return find(name).getRawValue();
    }

    public byte[] getBytes(int i) {
        return getField(i).getRawValue();
    }

    public int getFieldCount() {
        return fields.size();
    }

    public FieldValue getField(int i) {
        return (FieldValue) fields.get(i);
    }

    /** The name of the i-th field value (the field events pass it with the field's bytes). */
    public String getFieldName(int i) {
        return getField(i).getName();
    }

    public int getFieldType(int i) {
        return getField(i).getType();
    }

    public int getFieldLength(int i) {
        return getField(i).getMaxDataLength();
    }

    public byte[] getFieldBytes(int i) {
        return getField(i).getRawValue();
    }

    public int getDecimal(int i) {
        return getField(i).getDecimals();
    }

    public void setValue(int i, byte[] data, boolean typed) {
        if (typed) {
            getField(i).setRawValue(data);
        } else {
            getField(i).rawValue = data;
        }
    }

    public void setField(int i, byte[] data, boolean typed) {
        setValue(i, data, typed);
    }

    public int getColumnIndex(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (getField(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public void setValue(int i, char[] chars, int encoding) {
        getField(i).rawValue = RfcValueConverter.encodeText(new String(chars));
    }
}
