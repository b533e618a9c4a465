package DraleNix;

public interface LogWriter {
}
