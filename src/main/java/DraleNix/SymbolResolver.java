package DraleNix;

/** Resolves the names a script uses (operations, formatters) to symbols. */
public interface SymbolResolver {
    void addImport(String libraryName, String prefix, String alias) throws ApiException;

    ScriptSymbol resolve(String name, int flags) throws ApiException;
}
