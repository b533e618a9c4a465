package DraleNix;

public interface ColumnSet2 {
}
