package DraleNix;

public class QueryCatalogEntry {
    private String userGroup = "";
    private String query = "";
    private String variant = "";

    public void setUserGroup(String s) {
        userGroup = s;
    }

    public void setQuery(String s) {
        query = s;
    }

    public void setVariant(String s) {
        variant = s;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public String getName() {
        return query;
    }

    public String getVariant() {
        return variant;
    }
}
