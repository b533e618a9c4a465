package DraleNix;

public class StringTable {
}
