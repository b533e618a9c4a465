package DraleNix;

public interface ConnectionHandler {
}
