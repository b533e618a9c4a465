/*
 * Resolves script symbol names in three steps: first through aliased imports, then by searching
 * each imported library for the full name, and finally through a fallback resolver. addImport
 * fills two lists from the library registry: the distinct libraries, and an alias entry whenever a
 * prefix is given. resolve reads both lists, so imports must be added before any lookups that
 * depend on them.
 */
package DraleNix;

import java.util.Vector;

class ImportResolver implements SymbolResolver {
    /**
     * Distinct libraries kept in the order they were first imported; full-name lookups search them
     * in this order and stop at the first hit.
     */
    private Vector resolvedLibraries;
    private ScriptLibrary libraryRegistry;
    private SymbolResolver fallback;
    private Vector importEntries;

    public ImportResolver(SymbolResolver fallback, ScriptLibrary libraryRegistry) {
        this.importEntries = new Vector();
        this.resolvedLibraries = new Vector();
        this.fallback = fallback;
        this.libraryRegistry = libraryRegistry;
    }

    @Override
    public void addImport(String libraryName, String prefix, String alias) throws ApiException {
        ScriptLibrary library = this.libraryRegistry.findLibrary(libraryName);
        if (library == null) {
            throw new ApiException("rsb:import", "Could not find the library '" + libraryName + "'.");
        }
        if (!this.resolvedLibraries.contains(library)) {
            this.resolvedLibraries.add(library);
        }
        if (alias == null) {
            alias = "";
        }
        if (!ScriptUtil.isEmpty(prefix)) {
            this.importEntries.add(new ImportEntry(alias, prefix, library));
        }
    }

    private ScriptSymbol findInLibraries(String name, int flags) throws ApiException {
        for (int idx = 0; idx < this.resolvedLibraries.size(); idx++) {
            ScriptSymbol found = ((ScriptLibrary) this.resolvedLibraries.get(idx)).findSymbol(name, flags);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public ScriptSymbol resolve(String name, int flags) throws ApiException {
        ScriptSymbol result = null;
        String prefix = "";
        String rest = name;
        int dot = name.indexOf('.');
        // Splits only at the first dot, and only when the dot is not the first character. "a.b.c"
        // gives alias "a" and rest "b.c", while ".x" and "x" keep alias "" and the whole name.
        if (dot > 0) {
            prefix = name.substring(0, dot);
            rest = name.substring(dot + 1);
        }
        if (prefix != null) {
            result = resolveImport(prefix, rest, flags);
        }
        if (result == null) {
            result = findInLibraries(name, flags);
        }
        if (result == null) {
            result = this.fallback.resolve(name, flags);
        }
        return result;
    }

    private ScriptSymbol resolveImport(String alias, String rest, int flags) throws ApiException {
        // Walks the newest entries first, so a later import with the same alias wins. For example,
        // alias "m" with prefix "lib.math" turns the name "m.sqrt" into a lookup of
        // "lib.math.sqrt".
        for (int idx = this.importEntries.size() - 1; idx >= 0; idx--) {
            ImportEntry entry = (ImportEntry) this.importEntries.get(idx);
            if (entry.alias.equals(alias)) {
                String qualified = entry.prefix + "." + rest;
                ScriptSymbol found = entry.library.findSymbol(qualified, flags);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    class ImportEntry {
        public ScriptLibrary library;
        public String prefix;
        public String alias;

        public ImportEntry(String alias, String prefix, ScriptLibrary library) {
            this.alias = alias;
            this.prefix = prefix;
            this.library = library;
        }
    }
}
