package DraleNix;

public interface ExecutionPlan {
}
