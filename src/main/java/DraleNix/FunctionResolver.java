package DraleNix;

/** Checks a statement's function calls against the function table of the connection. */
public final class FunctionResolver {
    private FunctionResolver() {
    }

    /** Without a function table the data source resolves the functions itself. */
    public static void resolve(Binding binding, ParameterList parameters, Driver functions) throws Exception {
        if (functions == null || binding.getQuery() == null) {
            return;
        }
        for (ColumnReference column : binding.getQuery().getColumns()) {
            if (column instanceof Locator && functions instanceof Registry) {
                RegistryEntry entity = ((Registry) functions).lookup((Locator) column);
                if (entity == null || !entity.isEnabled()) {
                    throw UnsupportedException.create("Core", "The function '" + column.getName() + "' is not supported.");
                }
            }
        }
    }
}
