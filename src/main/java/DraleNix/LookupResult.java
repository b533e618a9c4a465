package DraleNix;

public interface LookupResult {
}
