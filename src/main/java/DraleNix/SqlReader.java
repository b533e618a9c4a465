package DraleNix;

public class SqlReader {
    final String text;

    public SqlReader(String text) {
        this.text = text;
    }
}
