package DraleNix;

public class FilePath {
    private String path = "";

    public void setPath(String s) {
        path = s == null ? "" : s;
    }

    public String getPath() {
        return path;
    }

    public int length() {
        return path.length();
    }

    public void clear() {
        path = "";
    }
}
