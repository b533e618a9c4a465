package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class SchemaCacheTest {
    @Test
    void storesFetchesAndExpires() {
        SchemaCache cache = new SchemaCache(null);
        cache.store(SchemaObjectType.Catalogs, "db1", null, null, null);
        assertEquals(List.of("db1"), cache.fetch(SchemaObjectType.Catalogs, "db1", null, null, null));
        assertNull(cache.fetch(SchemaObjectType.Catalogs, null, null, null, null));
        cache.store(SchemaObjectType.Tables, "db1", "s", "T1", "t1-data");
        assertEquals(List.of("t1-data"), cache.fetch(SchemaObjectType.Tables, "DB1", "s", "t1", null));
        assertFalse(cache.isExpired(60));
        assertTrue(cache.isExpired(-1));
        cache.invalidate(SchemaObjectType.Tables, "db1", "s", "T1");
        assertNull(cache.fetch(SchemaObjectType.Tables, "db1", "s", "T1", null));
    }

    @Test
    void invalidatingAnUncachedCatalogIsHarmless() {
        SchemaCache cache = new SchemaCache(null);
        cache.invalidate(SchemaObjectType.Tables, "nowhere", null, null);
        assertEquals(CacheState.Empty, cache.state);
    }
}
