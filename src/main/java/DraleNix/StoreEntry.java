package DraleNix;

public class StoreEntry {
}
