package DraleNix;

final class NamedEntry {
    public String name;
    public DataSource2 value;
}
