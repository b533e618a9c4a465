package DraleNix;

public class IndexInfo {
}
