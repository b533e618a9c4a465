package DraleNix;

public class StoreKey {
}
