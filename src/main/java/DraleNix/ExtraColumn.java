package DraleNix;

/** A provider-specific column a system table adds after its own, read from the object's attribute of that name. */
public class ExtraColumn {
    final String name;

    public ExtraColumn(String name) {
        this.name = name;
    }
}
