package DraleNix;

public interface ColumnSet {
}
