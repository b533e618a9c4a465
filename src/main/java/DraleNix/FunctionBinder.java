package DraleNix;

/** Binds the function calls of an evaluation to the columns it reads (nothing reads its settings or options yet). */
public class FunctionBinder {
    public FunctionBinder(EngineConnection settings, Object scope, Object parent, FieldMetadata[] columns) {
    }

    public void setOption(ConnectionOption option, String value) {
    }
}
