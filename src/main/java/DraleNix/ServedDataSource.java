package DraleNix;

public interface ServedDataSource {
}
