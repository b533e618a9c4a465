package DraleNix;

public interface DataSource2 {
}
