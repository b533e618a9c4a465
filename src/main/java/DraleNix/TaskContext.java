package DraleNix;

public abstract class TaskContext {
}
