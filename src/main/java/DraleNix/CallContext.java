package DraleNix;

public interface CallContext {
}
