package DraleNix;

public class SegmentTable {
}
