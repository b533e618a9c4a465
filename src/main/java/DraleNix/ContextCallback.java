package DraleNix;

/** Told the context a plan is made in before the planner reads any metadata. */
public interface ContextCallback<T> {
    void onContext(T context) throws Exception;
}
