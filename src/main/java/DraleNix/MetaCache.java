package DraleNix;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metadata cache store: answers kept in memory per kind and key, one lock object per key. Schemas, tables,
 * columns, procedures and their parameters are kept in a SchemaCache, emptied after SchemaCacheDuration seconds.
 */
public class MetaCache {
    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> locks = new ConcurrentHashMap<String, Object>();
    private final long flags;

    public MetaCache(long flags) {
        this.flags = flags;
    }

    private static String key(String kind, String catalog, String schema, String name) {
        return kind + "|" + CacheUtil.toKey(catalog) + "|" + CacheUtil.toKey(schema) + "|" + CacheUtil.toKey(name);
    }

    SchemaCache schemas;
    int duration = 3600;

    private static SchemaObjectType type(String key) {
        String kind = key.substring(0, key.indexOf('|'));
        switch (kind.startsWith("TABLE") ? "TABLE" : kind) {
            case "SCHEMA": return SchemaObjectType.Schemas;
            case "TABLE": return SchemaObjectType.Tables;
            case "COLUMNS": return SchemaObjectType.Columns;
            case "PROCEDURE": return SchemaObjectType.Procedures;
            case "PARAMETERS": return SchemaObjectType.ProcedureParameters;
            default: return null;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key) throws CacheMissException {
        SchemaObjectType type = schemas == null ? null : type(key);
        if (type != null) {
            if (schemas.isExpired(duration)) {
                schemas.invalidate(SchemaObjectType.Catalogs, null, null, null);
                schemas.markStale();
            }
            String[] k = key.split("\\|", -1);
            List<Object> hit = schemas.fetch(type, k[1], k[2], k[3] + "|" + k[0], null);
            if (hit == null) {
                throw new CacheMissException(key);
            }
            return hit.get(0) == NULL ? null : (T) hit.get(0);
        }
        if (!entries.containsKey(key)) {
            throw new CacheMissException(key);
        }
        Object value = entries.get(key);
        return value == NULL ? null : (T) value;
    }

    private static final Object NULL = new Object();

    private void put(String key, Object value) {
        SchemaObjectType type = schemas == null ? null : type(key);
        if (type != null) {
            String[] k = key.split("\\|", -1);
            schemas.store(type, k[1], k[2], k[3] + "|" + k[0], value == null ? NULL : value);
            return;
        }
        entries.put(key, value == null ? NULL : value);
    }

    public long getFlags() { return flags; }
    public void open() { }
    public void close() {
        entries.clear();
        if (schemas != null) {
            schemas.invalidate(SchemaObjectType.Catalogs, null, null, null);
        }
    }

    public Object getUpdateLock(String kind, String catalog, String schema, String name) {
        return locks.computeIfAbsent("U" + key(kind, catalog, schema, name), k -> new Object());
    }

    public Object getLookupLock(String kind, String catalog, String schema, String name) {
        return locks.computeIfAbsent("L" + key(kind, catalog, schema, name), k -> new Object());
    }

    public void addHierarchy(String catalog, String schema, String name, String parentKind, String childKind) {
        put(key("HIERARCHY:" + parentKind + ">" + childKind, catalog, schema, name), Boolean.TRUE);
    }

    public ProcedureInfo[] getCatalogs() throws CacheMissException { return get(key("CATALOG", null, null, null)); }
    public void putCatalogs(ProcedureInfo[] v) { put(key("CATALOG", null, null, null), v); }
    public TableInfo[] getSchemas(String c) throws CacheMissException { return get(key("SCHEMA", c, null, null)); }
    public void putSchemas(String c, TableInfo[] v) { put(key("SCHEMA", c, null, null), v); }

    public TableDescriptor[] getTables(String c, String s, String t, String[] types) throws CacheMissException {
        return get(key("TABLE" + Arrays.toString(types), c, s, t));
    }

    public void putTables(String c, String s, String t, String[] types, TableDescriptor[] v) {
        put(key("TABLE" + Arrays.toString(types), c, s, t), v);
    }

    public FieldMetadata[] getColumns(String c, String s, String t) throws CacheMissException { return get(key("COLUMNS", c, s, t)); }
    public void putColumns(String c, String s, String t, FieldMetadata[] v) { put(key("COLUMNS", c, s, t), v); }
    public IndexInfo[] getIndexes(String c, String s, String t) throws CacheMissException { return get(key("INDEXES", c, s, t)); }
    public void putIndexes(String c, String s, String t, IndexInfo[] v) { put(key("INDEXES", c, s, t), v); }
    public ParameterInfo[] getProcedures(String c, String s, String p) throws CacheMissException { return get(key("PROCEDURE", c, s, p)); }
    public void putProcedures(String c, String s, String p, ParameterInfo[] v) { put(key("PROCEDURE", c, s, p), v); }
    public ViewInfo[] getProcedureParameters(String c, String s, String p) throws CacheMissException { return get(key("PARAMETERS", c, s, p)); }
    public void putProcedureParameters(String c, String s, String p, ViewInfo[] v) { put(key("PARAMETERS", c, s, p), v); }
}
