package DraleNix;

public interface OutputSink {
}
