package DraleNix;

/** How a planner expands columns: whether SELECT * also lists hidden columns. */
public class PlannerOptions {
    public boolean includeHidden;
}
