package DraleNix;

public class BapiParameter {
    public int tableIndex = -1;
    private String name = "";
    private String value = "";
    private byte[] bytes;
    private String structureName = "";
    private int type;
    private int decimals;
    private int length;
    private String text = "";

    public BapiParameter() {
    }

    public BapiParameter(String name, String value, int tableIndex) {
        this.name = name;
        this.value = value;
        this.tableIndex = tableIndex;
    }

    public BapiParameter(String name, String value, String structureName, int type, int decimals, int length, String text) {
        this.name = name;
        this.value = value;
        this.structureName = structureName;
        this.type = type;
        this.decimals = decimals;
        this.length = length;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return bytes != null ? RfcValueConverter.decodeText(bytes) : value;
    }

    public int setValue(String value) {
        this.value = value == null ? "" : value;
        bytes = null;
        return 0;
    }

    public byte[] getBytes() {
        return bytes != null ? bytes : RfcValueConverter.encodeText(value);
    }

    public int setBytes(byte[] b) {
        bytes = b == null ? new byte[0] : b.clone();
        return 0;
    }

    public void setRawBytes(byte[] b, int n) {
        bytes = java.util.Arrays.copyOf(b, n);
    }

    public int getByteLength() {
        return getBytes().length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStructureName() {
        return structureName;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public int getLength() {
        return length;
    }

    public String getText() {
        return text;
    }

    public int getTableIndex() {
        return tableIndex;
    }

    public void setTableIndex(int tableIndex) {
        this.tableIndex = tableIndex;
    }
}
