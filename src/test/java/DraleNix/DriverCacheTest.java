package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The driver's Caching properties against the stand-in SAP system, the cache on SQLite. */
class DriverCacheTest {
    @TempDir
    Path dir;

    String url(String more) {
        return SapSqlTest.URL + ";CacheLocation=" + dir + more;
    }

    @ParameterizedTest
    @ValueSource(strings = {"", ";CacheConnection='jdbc:mariadb://127.0.0.1:3306/test?user=root'"})
    void autoCacheCopiesSelectedRowsAndUpdatesThemOnTheNextRead(String cache) throws Exception {
        if (!cache.isEmpty()) {
            try (Connection m = DriverManager.getConnection(RealDbConnectionTest.MARIADB)) {
                m.createStatement().execute("DROP TABLE IF EXISTS T000");
            }
        }
        try (Connection c = DriverManager.getConnection(url(";AutoCache=true" + cache))) {
            assertEquals(List.of("800|IDES Demo Client"), SapSqlTest.rows(c, "SELECT MANDT, MTEXT FROM T000 WHERE MANDT = '800'"));
            SapSqlTest.rows(c, "SELECT MANDT, MTEXT FROM T000");
            SapSqlTest.rows(c, "SELECT MANDT, MTEXT FROM T000");
            SapSqlTest.rows(c, "SELECT MANDT, ORT01 FROM T000");
        }
        try (Connection c = DriverManager.getConnection(url(";Offline=true" + cache))) {
            List<String> cached = SapSqlTest.rows(c, "SELECT MANDT, MTEXT FROM T000 ORDER BY MANDT");
            assertTrue(cached.contains("800|IDES Demo Client"));
            assertEquals(cached.size(), cached.stream().distinct().count());
            // the table is altered to hold the columns of the later SELECT
            assertTrue(SapSqlTest.rows(c, "SELECT MANDT, MTEXT, ORT01 FROM T000").contains("800|IDES Demo Client|Walldorf"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mariadb", "postgresql"})
    void offlineAnswersSqlFromTheCache(String db) throws Exception {
        String cache = db.equals("sqlite") ? "" : ";CacheConnection='" + (db.equals("mariadb") ? RealDbConnectionTest.MARIADB
                : RealDbConnectionTest.POSTGRESQL) + "'";
        try (Connection c = DriverManager.getConnection(url(";Offline=true" + cache))) {
            Statement s = c.createStatement();
            s.executeUpdate("DROP TABLE IF EXISTS t");
            assertEquals(0, s.executeUpdate("CREATE TABLE t (a INTEGER PRIMARY KEY, b VARCHAR(10))"));
            PreparedStatement insert = c.prepareStatement("INSERT INTO t (a, b) VALUES (?, ?)");
            for (int i = 1; i <= 3; i++) {
                insert.setInt(1, i);
                insert.setString(2, "v" + i);
                insert.addBatch();
            }
            assertArrayEquals(new int[] {1, 1, 1}, insert.executeBatch());
            PreparedStatement select = c.prepareStatement("SELECT b FROM t WHERE a = ?");
            select.setInt(1, 2);
            assertEquals(List.of("v2"), SapSqlTest.rows(select.executeQuery()));
            c.setAutoCommit(false);
            s.executeUpdate("DELETE FROM t");
            c.rollback();
            s.executeUpdate("UPDATE t SET b = 'x' WHERE a = 1");
            c.commit();
            assertEquals(List.of("1|x", "2|v2", "3|v3"), SapSqlTest.rows(c, "SELECT a, b FROM t ORDER BY a"));
            assertEquals(12, SapSqlTest.rows(c, "SELECT * FROM sys_datatypes").size());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {RealDbConnectionTest.MARIADB, RealDbConnectionTest.POSTGRESQL})
    void autoCacheWritesTheCacheDatabasesTableWhenAnotherDatabaseHasOneOfTheSameName(String db) throws Exception {
        try (Connection m = DriverManager.getConnection(db)) {
            Statement s = m.createStatement();
            s.execute("CREATE " + (db.startsWith("jdbc:mariadb") ? "DATABASE" : "SCHEMA") + " IF NOT EXISTS test_other");
            s.execute("CREATE TABLE IF NOT EXISTS test_other.T005 (x INT)");
            s.execute("DROP TABLE IF EXISTS T005");
            try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";AutoCache=true;CacheConnection='" + db + "'")) {
                SapSqlTest.rows(c, "SELECT LAND1, LANDK FROM T005");
            }
            assertEquals(List.of("DE|D"), SapSqlTest.rows(m, "SELECT LAND1, LANDK FROM T005 WHERE LAND1 = 'DE'"));
        }
    }

    @Test
    void autoCacheWritesDateAndNumberColumnsToPostgreSQL() throws Exception {
        String cache = SapSqlTest.URL + ";CacheConnection='" + RealDbConnectionTest.POSTGRESQL + "'";
        try (Connection c = DriverManager.getConnection(cache + ";AutoCache=true")) {
            SapSqlTest.rows(c, "SELECT * FROM MARA");
        }
        try (Connection c = DriverManager.getConnection(cache + ";Offline=true")) {
            assertEquals(List.of("2002-07-15|1.000"), SapSqlTest.rows(c, "SELECT ERSDA, BRGEW FROM MARA WHERE ERSDA > '2002-01-01' AND BRGEW > 0.5"));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"", ";CacheConnection='" + RealDbConnectionTest.MARIADB + "'", ";CacheConnection='" + RealDbConnectionTest.POSTGRESQL + "'",
            ";CacheDriver=org.mariadb.jdbc.Driver;CacheConnection='jdbc:mariadb://127.0.0.1:3306/test?user=root'",
            ";CacheDriver=org.postgresql.Driver;CacheConnection='" + RealDbConnectionTest.POSTGRESQL + "'"})
    void offlineFindsTheTablesAutoCacheWroteByTheirSapNames(String cache) throws Exception {
        try (Connection offline = DriverManager.getConnection(url(";Offline=true" + cache))) {
            offline.createStatement().execute("DROP TABLE IF EXISTS T001");
            try (Connection c = DriverManager.getConnection(url(";AutoCache=true" + cache))) {
                SapSqlTest.rows(c, "SELECT BUKRS, ORT01 FROM T001");
            }
            assertTrue(SapSqlTest.rows(offline, "SELECT BUKRS, ORT01 FROM T001").contains("2000|London"));
        }
    }

    @Test
    void offlineStatementBatchRunsEachSql() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";Offline=true"))) {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE k (a INTEGER PRIMARY KEY, b VARCHAR(10))");
            PreparedStatement insert = c.prepareStatement("INSERT INTO k (a, b) VALUES (?, 'zero')");
            insert.setInt(1, 0);
            insert.addBatch();
            assertArrayEquals(new int[] {1}, insert.executeBatch());
            s.addBatch("INSERT INTO k VALUES (1, 'one')");
            s.addBatch("INSERT INTO k VALUES (2, 'two')");
            assertArrayEquals(new int[] {1, 1}, s.executeBatch());
            assertEquals(List.of("0|zero", "1|one", "2|two"), SapSqlTest.rows(c, "SELECT a, b FROM k ORDER BY a"));
        }
    }

    @Test
    void autoCacheOfASelectWithoutTheKeyColumnsKeepsOneRowPerKey() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";AutoCache=true"))) {
            SapSqlTest.rows(c, "SELECT MTEXT, ORT01 FROM T000");
            SapSqlTest.rows(c, "SELECT MTEXT, ORT01 FROM T000");
        }
        try (Connection c = DriverManager.getConnection(url(";Offline=true"))) {
            assertEquals(3, SapSqlTest.rows(c, "SELECT MTEXT, ORT01 FROM T000").size());
        }
    }

    @Test
    void offlineExecRunsAProcedureOfTheCacheDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";Offline=true;CacheDriver=" + MariaDbDriver.DRIVER_CLASS_NAME
                + ";CacheConnection='jdbc:cdata:mariadb://127.0.0.1:3306/test?user=root'")) {
            Statement s = c.createStatement();
            s.execute("DROP PROCEDURE IF EXISTS test_triple");
            s.execute("CREATE PROCEDURE test_triple(IN a INT, OUT b INT) SET b = a * 3");
            assertEquals(List.of("63"), SapSqlTest.rows(c, "EXEC test_triple a = 21"));
        }
    }

    @Test
    void offlineParametersKeepTheirJdbcType() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";Offline=true"))) {
            c.createStatement().executeUpdate("CREATE TABLE typed (b BLOB, t TIMESTAMP)");
            PreparedStatement insert = c.prepareStatement("INSERT INTO typed (b, t) VALUES (?, ?)");
            insert.setObject(1, new byte[] {10, -1, 0, 65});
            insert.setObject(2, java.sql.Timestamp.valueOf("2024-01-02 03:04:05"));
            insert.executeUpdate();
            insert.setBytes(1, new byte[] {1});
            insert.setTimestamp(2, java.sql.Timestamp.valueOf("2024-05-06 07:08:09"));
            insert.executeUpdate();
            assertEquals(List.of("blob|0AFF0041|2024-01-02 03:04:05.000", "blob|01|2024-05-06 07:08:09.000"),
                    SapSqlTest.rows(c, "SELECT typeof(b), hex(b), t FROM typed"));
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT b FROM typed");
            assertTrue(rs.next());
            assertEquals("0aff0041", rs.getString(1));
            assertArrayEquals(new byte[] {10, -1, 0, 65}, rs.getBytes(1));
            assertArrayEquals(new byte[] {10, -1, 0, 65}, (byte[]) rs.getObject(1));
        }
    }

    @Test
    void offlineSelectsAnAliasedLiteralWithoutFrom() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";Offline=true"))) {
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT 'abc' AS v");
            assertEquals("v", rs.getMetaData().getColumnLabel(1));
            assertEquals(List.of("abc"), SapSqlTest.rows(rs));
        }
    }

    @Test
    void offlineExecOfAPostgreSqlFunctionReturningATableGivesAllItsRows() throws Exception {
        try (Connection c = DriverManager.getConnection(url(";Offline=true;CacheConnection='" + RealDbConnectionTest.POSTGRESQL + "'"))) {
            c.createStatement().execute("CREATE OR REPLACE FUNCTION i15b_squares(n INT) RETURNS TABLE(k INT, sq INT)"
                    + " AS $$ SELECT g, g * g FROM generate_series(1, n) g $$ LANGUAGE sql");
            assertEquals(List.of("1|1", "2|4", "3|9"), SapSqlTest.rows(c, "EXEC i15b_squares n = 3"));
        }
    }

    @Test
    void cacheMetadataKeepsLookupsUntilSysClearMetadataCache() throws Exception {
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";CacheMetadata=true")) {
            java.sql.ResultSet columns = c.getMetaData().getColumns(null, null, "T000", "MANDT");
            assertTrue(columns.next());
            assertEquals("MANDT", columns.getString("COLUMN_NAME"));
            assertEquals("NO", columns.getString("IS_NULLABLE"));
            assertEquals(List.of("T000"), SapSqlTest.rows(c.getMetaData().getTables(null, null, "T000", null)).stream()
                    .map(r -> r.split("\\|")[2]).toList());
            MetaCache cache = ((MetadataCacheContext) c.unwrap(SapErpConnection.class).ref.getSession()
                    .getAttribute(CacheRouter.METADATA)).getMetaCache();
            assertTrue(cache.getColumns(null, null, "T000").length > 1);
            c.createStatement().execute("EXEC sys_clearmetadatacache");
            cache = ((MetadataCacheContext) c.unwrap(SapErpConnection.class).ref.getSession().getAttribute(CacheRouter.METADATA)).getMetaCache();
            MetaCache cleared = cache;
            assertThrows(CacheMissException.class, () -> cleared.getColumns(null, null, "T000"));
        }
    }

    @Test
    void sysProcedureParametersListsAFunctionModulesParameters() throws Exception {
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL)) {
            List<String> all = SapSqlTest.rows(c, "SELECT * FROM sys_procedureparameters WHERE ProcedureName = 'STFC_CONNECTION'");
            assertEquals(4, all.size());
            assertTrue(all.get(0).startsWith("CData|SAPERP|STFC_CONNECTION|REQUTEXT|1|12|string|0|255|0|true|false|false|"));
            assertEquals(List.of("REQUTEXT|1", "ECHOTEXT|6", "RESPTEXT|6"), SapSqlTest.rows(c, "SELECT ColumnName, Direction FROM "
                    + "sys_procedureparameters WHERE ProcedureName = 'STFC_CONNECTION' AND ColumnName LIKE '%TEXT'"));
            assertEquals(List.of("1|REQUTEXT"), SapSqlTest.rows(c, "SELECT Direction, ColumnName FROM "
                    + "sys_procedureparameters WHERE ProcedureName = 'STFC_CONNECTION' AND ColumnName = 'REQUTEXT'"));
        }
    }

    @Test
    void execAndCallRunThroughStoredProcedureStatement() throws Exception {
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL)) {
            // named, positional (both input parameters), numbered; a wrong count; the licence procedure through the stand-in
            assertTrue(SapSqlTest.rows(c, "EXEC STFC_CONNECTION @REQUTEXT = 'hi'").get(0).startsWith("hi|SAP R/3"));
            assertTrue(SapSqlTest.rows(c, "CALL STFC_CONNECTION('hello', '')").get(0).startsWith("hello|SAP R/3"));
            assertTrue(SapSqlTest.rows(c, "EXEC STFC_CONNECTION @1 = 'one'").get(0).startsWith("one|"));
            assertEquals("The number of parameters does not match.",
                    assertThrows(java.sql.SQLException.class, () -> SapSqlTest.rows(c, "EXEC STFC_CONNECTION 'hello'")).getMessage());
            assertThrows(java.sql.SQLException.class, () -> SapSqlTest.rows(c, "EXEC sys_activatelicense FileLocation = '/tmp/x.lic'"));
        }
    }

    @Test
    void autoCacheShortensAndUniquifiesColumnNamesWhereTheCacheLimitsTheirLength() throws Exception {
        String cache = ";CacheDriver=" + ShortNames.class.getName() + ";CacheConnection='jdbc:sqlite:" + dir.resolve("short.db") + "'";
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";AutoCache=true" + cache)) {
            SapSqlTest.rows(c, "SELECT BUTXT FROM T001 WHERE BUKRS = '1000'");
            SapSqlTest.rows(c, "SELECT * FROM T001");
        }
        try (Connection c = DriverManager.getConnection(SapSqlTest.URL + ";Offline=true" + cache)) {
            java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT * FROM T001 WHERE BU = '2000'");
            List<String> names = new java.util.ArrayList<String>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                names.add(rs.getMetaData().getColumnName(i));
            }
            // BUTXT is B0 in both SELECTs (names given in dictionary order); the table was altered to add the other columns
            assertEquals(List.of("B0", "MA", "BU", "OR", "LA", "WA", "PE"), names);
            assertEquals(List.of("IDES UK|800|2000|London|GB|GBP|K4"), SapSqlTest.rows(rs));
        }
    }

    /** A cache database that limits column names: SQLite whose metadata gives a maximum column-name length of 3. */
    public static class ShortNames extends org.sqlite.JDBC {
        @Override
        public Connection connect(String url, java.util.Properties info) throws java.sql.SQLException {
            Connection c = super.connect(url, info);
            java.sql.DatabaseMetaData meta = c.getMetaData();
            Object limited = proxy(java.sql.DatabaseMetaData.class, meta, "getMaxColumnNameLength", 3);
            return (Connection) proxy(Connection.class, c, "getMetaData", limited);
        }

        static Object proxy(Class<?> type, Object target, String method, Object answer) {
            return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
                if (m.getName().equals(method)) {
                    return answer;
                }
                try {
                    return m.invoke(target, a);
                } catch (java.lang.reflect.InvocationTargetException ex) {
                    throw ex.getCause();
                }
            });
        }
    }
}
