package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The cache provider's jobs against SQLite, and the MariaDB and PostgreSQL servers of the machine. */
class RealDbConnectionTest {
    static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/test?user=root&sessionVariables=sql_mode=ANSI_QUOTES";
    static final String POSTGRESQL = "jdbc:postgresql://127.0.0.1:5432/test?user=root";

    static CacheDbConnection open(String db, String table) throws Exception {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("cacheconnection", db.equals("sqlite") ? "jdbc:sqlite::memory:" : db.equals("mariadb") ? MARIADB : POSTGRESQL);
        CacheDbConnection c = new CacheDbConnection(new ConfigurableConnection(props, null));
        c.open();
        if (table != null) {
            try (Statement s = c.getConnection().createStatement()) {
                s.execute("DROP TABLE IF EXISTS " + table);
                s.execute("CREATE TABLE " + table + " (a INTEGER PRIMARY KEY, b VARCHAR(10))");
            }
        }
        return c;
    }

    static ResultCursor run(RealDbConnection c, String sql, DataParameter... params) throws Exception {
        ParameterList list = new ParameterList();
        list.addAll(java.util.List.of(params));
        return c.execute(c.createQuery(new QueryRequest(QueryInfo.of(sql), 1)), list, 0);
    }

    static int count(RealDbConnection c, String table) throws Exception {
        ResultCursor r = run(c, "SELECT count(*) FROM " + table);
        assertTrue(r.hasMoreRows());
        int n = ((Number) r.getValueAt(0)).intValue();
        r.close();
        return n;
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void opensTestsAndCloses(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        c.testConnection();
        assertFalse(c.getConnection().isClosed());
        c.close();
        assertNull(c.getConnection());
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void readsCatalogMetadata(String db) throws Exception {
        CacheDbConnection c = open(db, "test_meta");
        TableDescriptor[] tables = c.getTables(null, null, "test_meta", new String[]{"TABLE"});
        assertEquals(1, tables.length);
        assertEquals("TABLE", tables[0].getTableType());
        assertEquals(0, c.getTables(null, null, "test_none", new String[]{"TABLE"}).length);
        ColumnMeta[] cols = c.getColumns(tables[0].getCatalog(), tables[0].getSchema(), "test_meta");
        assertEquals(2, cols.length);
        assertEquals("a", cols[0].getName());
        assertTrue(cols[0].isKey());
        assertEquals(Types.VARCHAR, cols[1].getSqlType());
        assertEquals(10, cols[1].getLength());
        c.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void runsTypedSqlInTransactions(String db) throws Exception {
        CacheDbConnection c = open(db, "test_sql");
        assertEquals(1, ((UpdateResult) run(c, "INSERT INTO test_sql VALUES (?, ?)",
                new DataParameter("a", Types.INTEGER, "1"), new DataParameter("b", "x"))).getUpdateCount());
        ResultCursor r = run(c, "SELECT b FROM test_sql WHERE a = ?", new DataParameter("a", Types.INTEGER, 1));
        assertTrue(r.hasMoreRows());
        assertEquals("x", r.getValueAt(0));
        assertFalse(r.hasMoreRows());
        r.close();
        c.setAutoCommit(false);
        c.setTransactionIsolation(RealDbConnection.ISOLATION_SERIALIZABLE);
        assertEquals(RealDbConnection.ISOLATION_SERIALIZABLE, c.getTransactionIsolation());
        run(c, "INSERT INTO test_sql VALUES (2, 'y')");
        c.rollbackTransaction();
        assertEquals(1, count(c, "test_sql"));
        run(c, "INSERT INTO test_sql VALUES (3, 'z')");
        c.commitTransaction();
        assertEquals(2, count(c, "test_sql"));
        c.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb"})
    void callsProceduresWithOutputParameters(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        try (Statement s = c.getConnection().createStatement()) {
            s.execute("DROP PROCEDURE IF EXISTS test_double");
            s.execute("CREATE PROCEDURE test_double(IN a INT, OUT b INT) SET b = a * 2");
        }
        ParameterList params = new ParameterList();
        params.add(new DataParameter("a", Types.INTEGER, 21));
        ResultCursor r = c.execute(c.createQuery(new QueryRequest(QueryInfo.of("test_double"), 4)), params, 0);
        assertTrue(r.hasMoreRows());
        assertEquals(42, ((Number) r.getValueAt(0)).intValue());
        c.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void answersSysDatatypesLocally(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        ResultCursor r = run(c, "SELECT * FROM sys_datatypes");
        assertEquals(10, r.getColumns().length);
        int rows = 0;
        while (r.hasMoreRows()) {
            rows++;
            if ("DECIMAL".equals(r.getValueAt(0))) {
                assertEquals(38, r.getValueAt(2));
                assertEquals("38", r.getValueAt(8));
            }
        }
        assertEquals(12, rows);
        assertThrows(Exception.class, () -> run(c, "SELECT TypeName FROM sys_datatypes"));
        c.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void runsBatches(String db) throws Exception {
        CacheDbConnection c = open(db, "test_batch");
        for (int i = 1; i <= 3; i++) {
            ParameterList p = new ParameterList();
            p.add(new DataParameter("a", Types.INTEGER, i));
            p.add(new DataParameter("b", "v" + i));
            c.addBatch(QueryInfo.of("INSERT INTO test_batch (a, b) VALUES (?, ?)"), p);
        }
        assertEquals(3, c.getBatchCount());
        assertArrayEquals(new int[]{1, 1, 1}, c.executeBatch());
        assertEquals(3, count(c, "test_batch"));
        c.close();
    }

    static MemoryResultTable rows(Object[]... rows) {
        MemoryResultTable t = new MemoryResultTable(new FieldMetadata[]{
                new FieldMetadata(0, null, null, "src", "a", Types.INTEGER, 0, 10, 10, 0, false, false, false, false,
                        false, true, false, null, null, null),
                new FieldMetadata(1, null, null, "src", "b", Types.VARCHAR, 0, 20, 20, 0, false, false, false, true,
                        false, false, false, null, null, null)});
        for (Object[] row : rows) {
            t.addRow(row);
        }
        return t;
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void copiesRowsIntoACreatedTableAndUpdatesThemOnTheNextRead(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        try (Statement s = c.getConnection().createStatement()) {
            s.execute("DROP TABLE IF EXISTS test_bulk");
        }
        TransferOptions options = new TransferOptions();
        options.incrementalMode = true;
        options.enabledFlags = 2;
        SqlQuery table = new SqlQuery("test_bulk");
        BatchResult first = c.transfer(rows(new Object[]{1, "x"}, new Object[]{2, "y"}), table, options);
        assertEquals(2, first.affectedCount);
        assertEquals(2, count(c, "test_bulk"));
        c.transfer(rows(new Object[]{1, "x2"}, new Object[]{3, "z"}), table, options);
        assertEquals(3, count(c, "test_bulk"));
        ResultCursor r = run(c, "SELECT b FROM test_bulk WHERE a = 1");
        assertTrue(r.hasMoreRows());
        assertEquals("x2", r.getValueAt(0));
        r.close();
        c.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void updatesRowsWithDuplicateKeysInsteadOfInsertingThemAgain(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        try (Statement s = c.getConnection().createStatement()) {
            s.execute("DROP TABLE IF EXISTS test_dup");
        }
        TransferOptions options = new TransferOptions();
        options.incrementalMode = true;
        options.enabledFlags = 2;
        options.checkDuplicates = true;
        c.transfer(rows(new Object[]{1, "a"}, new Object[]{1, "b"}, new Object[]{2, "c"}), new SqlQuery("test_dup"), options);
        assertEquals(2, count(c, "test_dup"));
        ResultCursor r = run(c, "SELECT b FROM test_dup WHERE a = 1");
        assertTrue(r.hasMoreRows());
        assertEquals("b", r.getValueAt(0));
        r.close();
        c.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite"})
    void bindsDecimalParametersWhateverTheirScale(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        try (Statement s = c.getConnection().createStatement()) {
            s.execute("CREATE TABLE test_dec (d DECIMAL(10,3))");
        }
        run(c, "INSERT INTO test_dec VALUES (?)", new DataParameter("d", java.sql.Types.DECIMAL, 1, "1.5"));
        run(c, "INSERT INTO test_dec VALUES (?)", new DataParameter("d", java.sql.Types.DECIMAL, 3, "2.25"));
        ResultCursor r = run(c, "SELECT sum(d) FROM test_dec");
        assertTrue(r.hasMoreRows());
        assertEquals(3.75, ((Number) r.getValueAt(0)).doubleValue(), 1e-9);
        c.close();
    }

    static ConnectionRef driverSettings(String url) {
        return new ConnectionRef(url) {
            public MetadataSource newStatement() {
                return null;
            }

            public DataProvider createCursor() {
                return null;
            }
        };
    }

    @org.junit.jupiter.api.Test
    void opensTheCacheFromTheDriversCachingProperties(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir)
            throws Exception {
        CacheDbConnection file = new CacheDbConnection(driverSettings("jdbc:saperp:User=u;CacheLocation=" + dir));
        file.open();
        assertEquals("Sqlite", file.getProductName());
        assertTrue(java.nio.file.Files.exists(dir.resolve("saperp-cache.db")));
        file.close();
        CacheDbConnection maria = new CacheDbConnection(driverSettings("jdbc:saperp:CacheDriver="
                + MariaDbDriver.DRIVER_CLASS_NAME + ";CacheConnection=jdbc:cdata:mariadb://127.0.0.1:3306/test?user=root"));
        maria.open();
        assertEquals("MariaDB", maria.getProductName());
        maria.testConnection();
        maria.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void returnsTheIdentityOfTheLastInsert(String db) throws Exception {
        CacheDbConnection c = open(db, null);
        String key = db.equals("sqlite") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : db.equals("mariadb")
                ? "INTEGER AUTO_INCREMENT PRIMARY KEY" : "SERIAL PRIMARY KEY";
        try (Statement s = c.getConnection().createStatement()) {
            s.execute("DROP TABLE IF EXISTS test_ident");
            s.execute("CREATE TABLE test_ident (id " + key + ", b VARCHAR(10))");
        }
        run(c, "INSERT INTO test_ident (b) VALUES ('x')").close();
        run(c, "INSERT INTO test_ident (b) VALUES ('y')").close();
        ResultCursor r = run(c, "SELECT @@IDENTITY");
        assertTrue(r.hasMoreRows());
        assertEquals(2, ((Number) r.getValueAt(0)).intValue());
        r.close();
        c.close();
    }
}
