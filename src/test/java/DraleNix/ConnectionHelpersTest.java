package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ConnectionHelpersTest {
    @Test
    void readsConnectionPropertiesCaseInsensitively() {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("commandtimeout", "60");
        props.put("booleanasbit", "true");
        props.put("datetimestringformat", "yyyy/MM/dd");
        ConfigurableConnection c = new ConfigurableConnection(props, null);
        assertEquals(60, c.getIntProperty("CommandTimeout", 30));
        assertEquals(30, c.getIntProperty("Missing", 30));
        assertTrue(c.getBooleanProperty("BooleanAsBit", false));
        assertEquals("yyyy/MM/dd", c.getClientSettings().getDateTimeFormat());
        assertTrue(c.getClientSettings().isBooleanAsBit());
        assertEquals(FormatSettings.Side.Server, c.getServerSettings().getSide());
        assertEquals("yyyy-MM-dd'T'HH:mm:ss.fffzzz", c.getServerSettings().getDateTimeFormat());
    }

    @Test
    void truncatesNamesWithAHashSuffix() {
        String name = RealDbConnection.truncateName("abcdefghijklmnopqrst", 10);
        assertEquals(10, name.length());
        assertTrue(name.matches("a[a-e]*_[0-9A-F]{4,8}"), name);
        assertEquals("short", RealDbConnection.truncateName("short", 10));
    }

    @Test
    void parsesConnectionStrings() throws Exception {
        CacheDbConnection c = new CacheDbConnection(new ConfigurableConnection(new Hashtable<>(), null));
        Hashtable parsed = c.parseConnectionString("jdbc:mariadb:Server=h;Port=3306;Database=test");
        assertEquals("h", parsed.get("Server"));
        assertEquals("3306", parsed.get("Port"));
        assertTrue(c.parseConnectionString("").isEmpty());
    }

    @Test
    void forwardsMetadataToTheHost() throws Exception {
        ColumnMeta[] columns = {new ColumnMeta("c", "t", "t", "a", "a", java.sql.Types.INTEGER, 10)};
        ConfigurableConnection host = new ConfigurableConnection(new Hashtable<>(), null) {
            @Override
            public ColumnMeta[] getFieldMetadata(String catalog, String schema, String table) {
                return columns;
            }
        };
        DelegatingMetadataProvider provider = new DelegatingMetadataProvider(host);
        assertSame(columns, provider.getColumns("c", null, "t"));
        assertThrows(Exception.class, () -> provider.getForeignKeys("c", null, "t"));
    }
}
