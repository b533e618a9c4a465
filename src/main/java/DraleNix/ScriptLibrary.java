package DraleNix;

/** A library of script symbols; the registry form also finds other libraries by name. */
public interface ScriptLibrary {
    ScriptLibrary findLibrary(String name) throws ApiException;

    ScriptSymbol findSymbol(String name, int flags) throws ApiException;
}
