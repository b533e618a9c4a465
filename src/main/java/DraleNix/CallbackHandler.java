package DraleNix;

public interface CallbackHandler {
}
