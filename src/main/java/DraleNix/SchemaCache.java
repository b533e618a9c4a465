/*
 * Caches catalog metadata as one CatalogEntry per catalog, keyed by CacheUtil.toKey of the name,
 * in an insertion-ordered synchronized map. store creates or replaces entries and starts the age
 * clock. fetch returns null for a cache miss and leaves lower object types to each entry.
 * invalidate drops whole catalogs or passes the request to entries. The state field decides
 * whether a catalog that is not cached counts as a miss or as known to be absent.
 */
package DraleNix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SchemaCache {
    /**
     * Full is required before any fetch with a null catalog is answered.
     */
    public CacheState state;
    private ConnectionRef settings;
    /**
     * Milliseconds at the first store since creation or markStale; -1 means not loaded, which
     * isExpired treats as not expired.
     */
    private long loadedAt;
    private Map<String, CatalogEntry> entries;

    public SchemaCache(ConnectionRef settings) {
        this.state = CacheState.Empty;
        this.settings = settings;
        this.loadedAt = -1;
        this.entries = Collections.synchronizedMap(new LinkedHashMap<String, CatalogEntry>());
    }

    public void invalidate(SchemaObjectType type, String catalog, String schema, String routineName) {
        if (type == SchemaObjectType.Catalogs) {
            if (catalog == null) {
                this.entries = Collections.synchronizedMap(new LinkedHashMap<String, CatalogEntry>());
                this.state = CacheState.Empty;
            } else {
                String path = CacheUtil.toKey(catalog);
                if (entries.containsKey(path)) {
                    // The removal is made on a copy that then replaces the field; the state
                    // becomes Partial only if the catalog was cached.
                    Map<String, CatalogEntry> next = CacheUtil.copy(entries);
                    next.remove(path);

                    this.entries = next;
                    this.state = CacheState.Partial;
                }
            }
        } else {
            if (catalog == null) {
                // Lower object types are invalidated inside catalog entries, across all catalogs
                // when none is named.
                for (CatalogEntry et : this.getEntries()) {
                    et.invalidate(type, schema, routineName);
                }
            } else {
                CatalogEntry et = this.getEntry(catalog);
                if (et != null) et.invalidate(type, schema, routineName);
            }
        }
    }

    /**
     * Only the age clock is reset; entries stay, and the next store restarts the clock.
     */
    public void markStale() {
        loadedAt = -1;
    }

    public CatalogEntry getEntry(String catalog) {
        CatalogEntry catalogEntry = null;
        String path = CacheUtil.toKey(catalog);
        if (entries.containsKey(path)) {
            catalogEntry = entries.get(path);
        }
        return catalogEntry;
    }

    public List<CatalogEntry> getEntries() {
        List<CatalogEntry> copy = new ArrayList<CatalogEntry>();

        // Iterating a synchronized map needs its lock held; the copy lets callers loop without
        // that lock.
        synchronized (entries) {
            for (Map.Entry<String, CatalogEntry> entry : entries.entrySet()) {
                copy.add(entry.getValue());
            }
        }

        return copy;
    }

    public void store(SchemaObjectType type, String catalog, String schema, String object,
                      Object data) {

        String path = CacheUtil.toKey(catalog);

        // The clock starts on the first store after creation or markStale, and later stores do not
        // move it.
        if (loadedAt < 0) {

            loadedAt = System.currentTimeMillis();
        }

        if (type == SchemaObjectType.Catalogs) {
            if (!entries.containsKey(path)) {

                entries.put(path, new CatalogEntry(new CatalogId(catalog, null),
                                                          settings));
            } else {

                // Removing before putting moves the fresh entry to the end of the insertion order;
                // data is not used for catalogs.
                entries.remove(path);
                entries.put(path, new CatalogEntry(new CatalogId(catalog, null),
                                                          settings));
            }
        } else {
            CatalogEntry ret;
            if (entries.containsKey(path)) {

                ret = entries.get(path);
            } else {
                ret = new CatalogEntry(new CatalogId(catalog, null),
                                              settings);
                entries.put(path, ret);
            }
            ret.store(type, schema, object, data);
        }
    }

    public List<Object> fetch(SchemaObjectType type, String catalog, String schema,
                              String object,
                              String[] columns) {

        List<CatalogEntry> catalogs = new ArrayList<CatalogEntry>();
        if (catalog == null) {
            catalogs.addAll(this.getEntries());
        } else {
            CatalogEntry catalogEntry = this.getEntry(catalog);
            if (catalogEntry != null) {
                catalogs.add(catalogEntry);
            }
        }

        // For the catalog list, a named catalog that is not cached is a miss unless the cache is
        // Full, where it yields an empty list.
        if (SchemaObjectType.Catalogs == type) {
            if (catalog == null && state != CacheState.Full) {
                return null;
            }
            if (catalogs.size() == 0 && state != CacheState.Full) {
                return null;
            }

            List<Object> all = new ArrayList<Object>();
            for (CatalogEntry et : catalogs) {
                all.add(et.getCatalog());
            }
            return all;
        } else {
            // For other types, no matching entry is always a miss, and one entry returning null
            // turns the whole fetch into a miss rather than a partial result.
            if (catalog == null && state != CacheState.Full) {
                return null;
            }
            if (catalogs.size() == 0) {
                return null;
            }

            List<Object> all = new ArrayList<Object>();
            List<Object> batch;
            for (CatalogEntry et : catalogs) {
                batch = et.fetch(type, schema, object, columns);
                if (batch == null) {
                    return null;
                }
                all.addAll(batch);
            }
            return all;
        }
    }

    public boolean isExpired(int seconds) {
        if (loadedAt < 0) {
            return false;
        }

        // Example: loaded 10,000 ms ago with seconds 5 gives 10000 > 5000, so the cache is
        // expired.
        return ((System.currentTimeMillis() - loadedAt) > (seconds * 1000));
    }

    @Override
    public SchemaCache clone() {
        SchemaCache clone = new SchemaCache(settings);
        clone.state = state;
        clone.loadedAt = loadedAt;
        clone.entries = CacheUtil.copy(entries);

        return clone;
    }
}
