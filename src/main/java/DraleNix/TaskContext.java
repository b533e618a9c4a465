package DraleNix;

public abstract class TaskContext {
    public abstract ErrorState getStatus();
}
