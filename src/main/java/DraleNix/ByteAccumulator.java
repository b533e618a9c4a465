package DraleNix;

public class ByteAccumulator extends TextBuffer {
}
