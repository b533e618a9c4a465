package DraleNix;

public interface ExecutionContext {
}
