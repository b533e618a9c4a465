package DraleNix;

/**
 * A resolver turns a {@linkplain Request} into a {@linkplain Plan}
 * within a given {@linkplain Context}.
 */
public abstract class Resolver {

    private Registry registry;
    private Context   context;

    /** Constructs a new resolver for the specified parameters. */
    protected Resolver(Context context, Registry registry) {
        this.registry = registry;
        this.context   = context;
    }

    /**
     * Creates the root node for the resolver.
     *
     * @param context The resolver context.
     *
     * @return The root node, or null.
     */
    protected abstract Node createNode(Context context) throws Exception;

    /**
     * Builds a plan for the supplied request.
     *
     * @param request The request to resolve.
     * @param context The bound context.
     * @param isTerm  Flag passed by resolve().
     *
     * @return The created plan.
     */
    protected abstract Plan buildPlan(Request request, Context context, boolean isTerm) throws Exception;

    /**
     * Looks up a locator term in the registry. Returns null for
     * other term types or when no resolved entry is found.
     */
    protected RegistryEntry findEntity(Term expr) throws Exception {
        // Only Locator terms are looked up. An entry that is found but not resolved is treated the
        // same as one not found.
        if (expr instanceof Locator) {
            RegistryEntry entity = registry.lookup((Locator) expr);
            if (entity != null && entity.isResolved()) {
                return entity;
            }
        }
        return null;
    }

    protected boolean isUsable(RegistryEntry entity) {
        // Wrapper entries are never usable, even when enabled. A null entry is also not usable.
        return entity != null && entity.isEnabled() && !(entity instanceof Wrapper);
    }

    /**
     * Resolves a request by creating the root node and building a plan
     * in a context bound to it.
     *
     * @return An executable plan, or null if no root node was created.
     */
    public Plan resolve(Request request) throws Exception {
        // A new root node is created from the resolver's context on every call. If there is no
        // node, resolve returns null and builds no plan.
        Node node = createNode(context);
        if (node == null) {
            return null;
        }
        // The request is bound to the context with a binding to the new root. isTerm is true for
        // this top-level call.
        return buildPlan(request, request.bind(context, new Binding(node)), true);
    }
}
