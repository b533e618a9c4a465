package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class ClusterConnectionTest {
    final Channel a = new Channel("a");
    final Channel b = new Channel("b");
    final ChannelManager manager = new ChannelManager(a, b);
    final List<String> calls = new ArrayList<>();

    ClusterConnection cluster() {
        ConfigurableConnection session = new ConfigurableConnection(new Hashtable<>(), null) {
            @Override
            public Object getParameter(ConnectionOption option) {
                return option == ConnectionOption.ClusterManager ? manager : null;
            }
        };
        DataProvider channels = (DataProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DataProvider.class}, (p, m, args) -> {
                    String at = manager.getCurrent().getName();
                    calls.add(m.getName() + "@" + at);
                    switch (m.getName()) {
                        case "testConnection":
                            if (at.equals("a")) {
                                throw new SQLException("link down", "08S01");
                            }
                            return null;
                        case "flushPending":
                            throw new IllegalStateException("not a failover error");
                        case "isAutoCommit":
                            return true;
                        case "getTransactionIsolation":
                            return 4096;
                        default:
                            return null;
                    }
                });
        return new ClusterConnection(session, channels);
    }

    @Test
    void failsOverToTheNextChannelAndRestoresItsSettings() throws Exception {
        ClusterConnection cc = cluster();
        cc.connect();
        cc.testConnection();
        assertFalse(a.isUsable());
        assertSame(b, manager.getCurrent());
        assertTrue(b.isActive());
        assertTrue(calls.contains("setTransactionIsolation@b"));
        assertTrue(calls.contains("testConnection@b"));
    }

    @Test
    void rollbackEndsTheTransactionOnTheCurrentChannel() throws Exception {
        ClusterConnection cc = cluster();
        cc.connect();
        cc.beginTransaction();
        manager.setCurrent(b);
        cc.rollback();
        assertTrue(b.isActive());
        assertTrue(calls.contains("setTransactionIsolation@b"));
    }

    @Test
    void passesOtherErrorsOnUnwrapped() throws Exception {
        ClusterConnection cc = cluster();
        cc.connect();
        assertThrows(IllegalStateException.class, () -> cc.proxy.flushPending());
        cc.setAutoCommit(false);
        assertThrows(IllegalStateException.class, () -> cc.proxy.flushPending());
        assertThrows(Exception.class, () -> {
            manager.handleFailure(new Exception("a down"), "test");
            manager.handleFailure(new Exception("b down"), "test");
        });
    }

    @Test
    void proxiesTheRealCacheProvider() throws Exception {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("cacheconnection", "jdbc:sqlite::memory:");
        CacheDbConnection db = new CacheDbConnection(new ConfigurableConnection(props, null));
        ConfigurableConnection session = new ConfigurableConnection(new Hashtable<>(), null) {
            @Override
            public Object getParameter(ConnectionOption option) {
                return manager;
            }
        };
        ClusterConnection cc = new ClusterConnection(session, db);
        cc.connect();
        db.getConnection().createStatement().execute("CREATE TABLE test_cluster (a INTEGER PRIMARY KEY, b VARCHAR(10))");
        assertEquals(1, cc.proxy.getTables(null, null, "test_cluster", null).length);
        assertEquals(1, ((UpdateResult) cc.proxy.execute(cc.proxy.createQuery(new QueryRequest(QueryInfo.of(
                "INSERT INTO test_cluster VALUES (1, 'x')"), 1)), new ParameterList(), 0)).getUpdateCount());
        db.close();
    }
}
