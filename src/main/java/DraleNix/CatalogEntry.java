package DraleNix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalogEntry {
    private final CatalogId id;
    private final ConnectionRef settings;
    private final Map<String, Map<String, Map<String, Object>>> objects =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Map<String, Object>>>());

    public CatalogEntry(CatalogId id, ConnectionRef settings) {
        this.id = id;
        this.settings = settings;
    }

    public String getCatalog() {
        return id.catalog;
    }

    public synchronized void store(SchemaObjectType type, String schema, String object, Object data) {
        objects.computeIfAbsent(type.name(), k -> new LinkedHashMap<String, Map<String, Object>>())
                .computeIfAbsent(CacheUtil.toKey(schema), k -> new LinkedHashMap<String, Object>())
                .put(CacheUtil.toKey(object), data);
    }

    public synchronized List<Object> fetch(SchemaObjectType type, String schema, String object, String[] columns) {
        Map<String, Map<String, Object>> bySchema = objects.get(type.name());
        if (bySchema == null) {
            return null;
        }
        List<Object> result = new ArrayList<Object>();
        for (Map.Entry<String, Map<String, Object>> s : bySchema.entrySet()) {
            if (schema != null && !s.getKey().equals(CacheUtil.toKey(schema))) {
                continue;
            }
            for (Map.Entry<String, Object> o : s.getValue().entrySet()) {
                if (object == null || o.getKey().equals(CacheUtil.toKey(object))) {
                    result.add(o.getValue());
                }
            }
        }
        return result.isEmpty() ? null : result;
    }

    public synchronized void invalidate(SchemaObjectType type, String schema, String object) {
        Map<String, Map<String, Object>> bySchema = objects.get(type.name());
        if (bySchema == null) {
            return;
        }
        if (schema == null) {
            bySchema.clear();
        } else if (object == null) {
            bySchema.remove(CacheUtil.toKey(schema));
        } else if (bySchema.containsKey(CacheUtil.toKey(schema))) {
            bySchema.get(CacheUtil.toKey(schema)).remove(CacheUtil.toKey(object));
        }
    }
}
