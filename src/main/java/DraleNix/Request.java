package DraleNix;

/** A request to run a script: its key and the work itself. */
public interface Request {
    String getKey();

    Object execute() throws Exception;

    default Context bind(Context context, Binding binding) {
        return context;
    }
}
