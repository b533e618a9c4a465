package DraleNix;

public interface Transaction {
}
