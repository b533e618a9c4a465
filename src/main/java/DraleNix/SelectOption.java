package DraleNix;

/** An SAP Query selection option: field, SAP opcode (EQ, GT, CP, ...), low and high values, input index. */
public class SelectOption {
    public String field;
    public String op;
    public String low;
    public String high;
    public int index;

    public SelectOption(String field, String op, String low, String high, int index) {
        this.field = field;
        this.op = op;
        this.low = low;
        this.high = high;
        this.index = index;
    }
}
