package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class MetadataCacheContextTest {
    static class CountingSource extends CacheDbConnection {
        int tableCalls;
        int columnCalls;

        CountingSource(ConnectionHost host) {
            super(host);
        }

        @Override
        public TableDescriptor[] getTables(String c, String s, String t, String[] types) throws Exception {
            tableCalls++;
            return super.getTables(c, s, t, types);
        }

        @Override
        public ColumnMeta[] getColumns(String c, String s, String t) throws Exception {
            columnCalls++;
            return super.getColumns(c, s, t);
        }
    }

    static ConfigurableConnection session(Hashtable<String, String> props) {
        return new ConfigurableConnection(props, null) {
            @Override
            public void logEvent(String message, int level, String category, String subCategory) {
            }

            @Override
            public Object getService(Class service) {
                return new TableTypeProvider();
            }
        };
    }

    static CountingSource source() throws Exception {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("cacheconnection", "jdbc:sqlite::memory:");
        CountingSource live = new CountingSource(new ConfigurableConnection(props, null));
        live.open();
        try (Statement s = live.getConnection().createStatement()) {
            s.execute("CREATE TABLE t (a INTEGER PRIMARY KEY, b VARCHAR(10))");
        }
        return live;
    }

    @Test
    void answersRepeatedLookupsFromTheCache() throws Exception {
        CountingSource live = source();
        MetadataCacheContext context = new MetadataCacheContext(session(new Hashtable<>()), live);
        context.initialize();
        assertEquals(1, context.getTables(null, null, "t", null).length);
        assertEquals(1, context.getTables(null, null, "t", null).length);
        assertEquals(1, live.tableCalls);
        assertEquals(2, context.getColumns(null, null, "t").length);
        assertEquals(2, context.getColumns(null, null, "t").length);
        assertEquals(1, live.columnCalls);
        context.release();
        live.close();
    }

    @Test
    void goesToTheLiveSourceWhenTableCachingIsOff() throws Exception {
        CountingSource live = source();
        Hashtable<String, String> props = new Hashtable<>();
        props.put("cachemetadatatables", "false");
        MetadataCacheContext context = new MetadataCacheContext(session(props), live);
        context.initialize();
        context.getTables(null, null, "t", null);
        context.getTables(null, null, "t", null);
        assertEquals(2, live.tableCalls);
        live.close();
    }

    @Test
    void forgetsLookupsAfterTheSchemaCacheDuration() throws Exception {
        CountingSource live = source();
        Hashtable<String, String> props = new Hashtable<>();
        props.put("schemacacheduration", "0");
        MetadataCacheContext context = new MetadataCacheContext(session(props), live);
        context.initialize();
        context.getColumns(null, null, "t");
        Thread.sleep(5);
        context.getColumns(null, null, "t");
        assertEquals(2, live.columnCalls);
        live.close();
    }
}
