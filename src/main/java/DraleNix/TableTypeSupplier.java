package DraleNix;

public interface TableTypeSupplier {
    String[] getTableTypes();

    String[] getViewTypes();
}
