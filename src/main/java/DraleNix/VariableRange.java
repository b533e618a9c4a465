package DraleNix;

public class VariableRange {
    static final String[] OPTIONS = {"EQ", "NE", "GT", "GE", "LT", "LE", "BT", "NB", "CP", "NP"};
    private String low = "";
    private String high = "";
    private int sign;
    private int option;

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public static void signToText(int sign, TextBuffer out) {
        out.setText(sign == 1 ? "E" : "I");
    }

    public static void optionToText(int option, TextBuffer out) {
        out.setText(option >= 0 && option < OPTIONS.length ? OPTIONS[option] : "EQ");
    }
}
