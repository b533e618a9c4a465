package DraleNix;

public class OlapProperty extends OlapItem {
    private int maxLength;
    private int octetLength;

    public void setMaxLength(int n) {
        maxLength = n;
    }

    public void setOctetLength(int n) {
        octetLength = n;
    }
}
