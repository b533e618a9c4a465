package DraleNix;

public class QueryInfo2 {
    private String number = "";
    private String query = "";
    private String variant = "";

    public void setNumber(String s) {
        number = s;
    }

    public void setQuery(String s) {
        query = s;
    }

    public void setVariant(String s) {
        variant = s;
    }

    public String getUserGroup() {
        return number;
    }

    public String getName() {
        return query;
    }

    public String getVariant() {
        return variant;
    }
}
