package DraleNix;

/** Receives the items an operation pushes. */
public interface OperationListener {
    void onItem(ScriptNode item) throws ApiException;
}
