package DraleNix;

public interface SessionLogger {
}
