package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SQL and metadata through the built-in scripts and SAP operations, against the stand-in SAP system. */
class SapSqlTest extends StandinSystem {
    static final String URL = "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo;User=DEVELOPER;Password=Secret1";

    /** The rows of a query, each as "v1|v2|...". */
    static List<String> rows(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            return rows(s.executeQuery(sql));
        }
    }

    static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<String>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= n; i++) {
                sb.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    void selectReadsTableRowsWithConversionsAndPaging() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + ";LangCodeFormat=ISO639")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT MANDT, MTEXT FROM T000 WHERE MANDT = '800'");
            assertEquals("MTEXT", rs.getMetaData().getColumnName(2));
            assertEquals(List.of("800|IDES Demo Client"), rows(rs));
            // DATS, TIMS and an initial DATS (NULL); LANG as ISO code; IN, LIKE, OR, IS NULL, ORDER BY, LIMIT/OFFSET
            assertEquals(List.of("2024-01-10|09:30:00"), rows(c, "SELECT UDATE, UTIME FROM CDHDR WHERE CHANGENR = '0000100001'"));
            assertEquals(List.of("000000000000000100|null"), rows(c, "SELECT MATNR, LAEDA FROM MARA WHERE MTART = 'FERT' OR LAEDA IS NULL AND MEINS = 'ST'")
                    .subList(1, 2));
            assertEquals(List.of("DE|DE"), rows(c, "SELECT LAND1, SPRAS FROM T005 WHERE LAND1 LIKE 'D%'"));
            assertEquals(List.of("3000", "1000"), rows(c, "SELECT BUKRS FROM T001 WHERE LAND1 IN ('DE', 'US') ORDER BY BUKRS DESC"));
            assertEquals(List.of("001"), rows(c, "SELECT MANDT FROM T000 LIMIT 1 OFFSET 1"));
            assertEquals(List.of("800|000000000000000042|2002-07-15"), rows(c, "SELECT MANDT, MATNR, ERSDA FROM MARA WHERE ERSDA >= '2002-01-01' AND ERSDA < '2003-01-01'"));
            SQLException count = assertThrows(SQLException.class, () -> rows(DriverManager.getConnection(URL + ";SupportEnhancedSQL=false"), "SELECT COUNT(*) FROM T000"));
            assertTrue(count.getMessage().startsWith("Count is not supported when the Read Table Function is set to RFC_READ_TABLE."));
            assertThrows(SQLException.class, () -> rows(c, "SELECT NOPE FROM T000"));
        }
    }

    @Test
    void changedAndDeletedRowsComeFromChangeDocuments() throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            assertEquals(List.of("000000000000000042|1.000"), rows(c, "SELECT MATNR, BRGEW FROM MARA WHERE ReplicateDateTimeColumn > '2024-03-01 00:00:00'"));
            assertEquals(List.of("000000000000000023"), rows(c, "SELECT MATNR FROM MARA WHERE '2024-03-01 00:00:00' > ReplicateDateTimeColumn"));
            SapConnectionRef ref = c.unwrap(SapErpConnection.class).ref;
            String sql = "SELECT MATNR FROM MARA WHERE ReplicateDateTimeColumn > '2024-03-01 00:00:00'";
            ApiContext ctx = ref.newContext();
            ctx.setObject("query", QueryInfo.ofSelect(sql, new SqlStatementParser(sql).parseSelect()));
            ctx.set("Table", "MARA");
            List<OutputSink> deleted = ScriptView.find("SYS_DATA.RSD").run(ctx, ctx.getItem(), "GETDELETED");
            assertEquals(1, deleted.size());
            assertEquals("000000000000000100", deleted.get(0).get("MATNR"));
            ApiContext all = ref.newContext();
            all.setObject("query", QueryInfo.ofSelect("SELECT MATNR FROM MARA", new SqlStatementParser("SELECT MATNR FROM MARA").parseSelect()));
            all.set("Table", "MARA");
            assertEquals(1, ScriptView.find("SYS_DATA.RSD").run(all, all.getItem(), "GETDELETED").size());
        }
    }

    @Test
    void execCallsFunctionModulesAndScriptProcedures() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + ";Location=target/schemas")) {
            ResultSet rs = c.createStatement().executeQuery("EXEC STFC_CONNECTION REQUTEXT = 'hello'");
            assertTrue(rs.next());
            assertEquals("hello", rs.getString("ECHOTEXT"));
            assertTrue(rs.getString("RESPTEXT").contains("Client: 800"));
            List<String> companies = rows(c, "EXEC BAPI_COMPANYCODE_GETLIST");
            assertEquals(5, companies.size());
            assertTrue(companies.get(4).endsWith("|5000|IDES Japan"), companies.toString());
            assertTrue(rows(c, "EXEC BAPI_COMPANYCODE_GETDETAIL COMPANYCODEID = '1000'").get(0).startsWith("1000|IDES AG|Frankfurt|DE|EUR|"));
            assertEquals(List.of("Q1|G1|", "Q1|G1|V_DE", "Q2|G1|", "MAT1|G2|"), rows(c, "EXEC ListQueries UserGroup = '*', Query = '*'"));
            assertEquals(List.of("Success|" + new java.io.File("target/schemas", "T001.rsd").getPath() + "|7"), rows(c, "EXEC CreateTableSchema Table = 'T001'"));
            assertEquals(List.of("1000|IDES AG"), rows(c, "SELECT BUKRS, BUTXT FROM T001 WHERE LAND1 = 'DE'"));
            rows(c, "EXEC CreateQuerySchema Query = 'Q1', UserGroup = 'G1'");
            assertEquals("2000|IDES UK|London|GB", rows(c, "SELECT * FROM Q1").get(1));
            // a generated procedure schema: its RETURN table's type E becomes the error
            rows(c, "EXEC CreateFunctionSchema Function = 'BAPI_USER_GET_DETAIL'");
            assertTrue(rows(c, "EXEC BAPI_USER_GET_DETAIL USERNAME = 'RFCUSER'").get(0).startsWith("1|S|01|User RFCUSER found"));
            SQLException error = assertThrows(SQLException.class, () -> rows(c, "EXEC BAPI_USER_GET_DETAIL USERNAME = 'NOBODY'"));
            assertEquals("Error returned from SAP when retrieving data from BAPI_USER_GET_DETAIL. MESSAGE = User NOBODY does not exist"
                    + " | MESSAGE_V1 = NOBODY", error.getMessage());
            SQLException licence = assertThrows(SQLException.class, () -> rows(c, "EXEC SYS_ACTIVATELICENSE ProductKey = 'X', FileLocation = 'target'"));
            assertTrue(licence.getMessage().contains("No licence module"));
        }
    }

    @Test
    void andSendsOneSideWhenTheOtherIsLeftOut() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + ";SupportEnhancedSQL=false")) {
            assertEquals(List.of("000000000000000042"), rows(c, "SELECT MATNR FROM MARA WHERE MTART <> MEINS AND MATKL = '002'"));
        }
    }

    @Test
    void selectReadsSchemaFilesOfLocation(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + ";Location=" + dir)) {
            rows(c, "EXEC CreateSchema TableName = 'T001', FileName = '" + dir.resolve("CompanyCodes.rsd") + "'");
            assertEquals(List.of("1000|IDES AG"), rows(c, "SELECT BUKRS, BUTXT FROM CompanyCodes WHERE LAND1 = 'DE'"));
            rows(c, "EXEC CreateSchema TableName = 'MARA', FileName = '" + dir.resolve("Materials.rsd") + "'");
            assertEquals(List.of("000000000000000042|HALB"), rows(c, "SELECT MATNR, MTART FROM Materials WHERE ReplicateDateTimeColumn > '2024-03-01 00:00:00'"));
            rows(c, "EXEC CreateFunctionSchema Function = 'BAPI_COMPANYCODE_GETLIST', SchemaType = 'View'");
            assertTrue(rows(c, "SELECT * FROM BAPI_COMPANYCODE_GETLIST").get(0).endsWith("|1000|IDES AG"));
            rows(c, "EXEC CreateQuerySchema Query = 'MAT1', UserGroup = 'G2'");
            assertEquals(List.of("000000000000000042|HALB|1.000|1"), rows(c, "SELECT * FROM MAT1 WHERE SP_00001 = 'HALB'"));
            rows(c, "EXEC CreateFunctionSchema Function = 'STFC_CONNECTION'");
            assertTrue(rows(c, "EXEC STFC_CONNECTION REQUTEXT = 'hello'").get(0).startsWith("1|hello|SAP R/3 Rel. 750"));
            rows(c, "EXEC CreateFunctionSchema Function = 'STFC_CONNECTION', SchemaType = 'View'");
            assertEquals(List.of("hi"), rows(c, "SELECT ECHOTEXT FROM STFC_CONNECTION WHERE REQUTEXT = 'hi'"));
        }
    }

    @Test
    void scriptViewsSearchFunctionsAndListTables() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            assertEquals(List.of("RFC_READ_TABLE|SDTX|RFC_READ*"), rows(c, "SELECT * FROM SearchFunctions WHERE Filter = 'RFC_READ*'"));
            assertEquals(8, rows(c, "SELECT Name FROM SearchFunctions").size());
            assertEquals(List.of("MARA|VIEW"), rows(c, "SELECT * FROM sys_tables"));
            assertEquals(List.of("MANDT|true|null|Client", "MTEXT|false|null|Client name"), rows(c, "SELECT * FROM sys_tablecolumns WHERE TableName = 'T000'").subList(0, 2));
            assertEquals(List.of(), rows(c, "SELECT * FROM sys_connect"));
        }
        try (Connection c = DriverManager.getConnection(URL.replace("Secret1", "wrong"))) {
            assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM sys_connect"));
        }
        try (Connection c = DriverManager.getConnection(URL + ";TableMode=All;UseLabels=true")) {
            List<String> tables = rows(c, "SELECT * FROM sys_tables");
            assertTrue(tables.contains("Company Codes|VIEW"), tables.toString());
        }
    }

    @Test
    void databaseMetaDataReadsTheSysScripts() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("CData|SAPERP|T001|VIEW|null"), rows(md.getTables(null, null, "T001", null)));
            ResultSet cols = md.getColumns(null, null, "T001", "B%");
            assertTrue(cols.next());
            assertEquals("BUKRS", cols.getString("COLUMN_NAME"));
            assertEquals(java.sql.Types.VARCHAR, cols.getInt("DATA_TYPE"));
            assertEquals(4, cols.getInt("COLUMN_SIZE"));
            assertEquals(DatabaseMetaData.columnNoNulls, cols.getInt("NULLABLE"));
            assertEquals(List.of("CData|SAPERP|T001|MANDT|1|PK_T001", "CData|SAPERP|T001|BUKRS|2|PK_T001"), rows(md.getPrimaryKeys(null, null, "T001")));
            assertEquals(2, rows(md.getIndexInfo(null, null, "T001", true, false)).size());
            assertEquals(5, rows(md.getProcedures(null, null, "%")).size());
            assertEquals(1, rows(md.getProcedures(null, null, "STFC_CONNECTION")).size());
            assertTrue(rows(md.getProcedures(null, null, "BAPI_USER%")).get(0).startsWith("CData|SAPERP|BAPI_USER_GET_DETAIL|"));
            assertEquals("v", rows(DriverManager.getConnection(URL + ";ValidateStoredProcedureParameters=true"), "EXEC STFC_CONNECTION REQUTEXT = 'v'").get(0).split("\\|")[0]);
            ResultSet p = md.getProcedureColumns(null, null, "STFC_CONNECTION", "%TEXT");
            assertEquals("COLUMN_TYPE", p.getMetaData().getColumnName(5));
            assertEquals(List.of("REQUTEXT|1", "ECHOTEXT|3", "RESPTEXT|3"), rows(p).stream().map(r -> r.split("\\|")[3] + "|" + r.split("\\|")[4])
                    .collect(java.util.stream.Collectors.toList()));
            assertEquals(5, rows(md.getProcedureColumns(null, null, "CreateTableSchema", null)).size());
        }
    }

    @Test
    void getObjectReadsADateOnlyTimestampAndTheSapFlag() throws SQLException {
        ResultSet rs = new SapResultSet(null, new ColumnMeta[] {new ColumnMeta("", "T", "T", "TS", "TS", java.sql.Types.TIMESTAMP, 19),
                new ColumnMeta("", "T", "T", "F", "F", java.sql.Types.BOOLEAN, 1)}, List.<String[]>of(new String[] {"2024-01-10", "X"})).getResultSet();
        assertTrue(rs.next());
        assertEquals(java.sql.Timestamp.valueOf("2024-01-10 00:00:00"), rs.getObject(1));
        assertEquals(true, rs.getObject(2));
    }

    @Test
    void selectAndExecOverSoapRfc() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:saperp:RFCUrl=" + server.url() + ";Client=800;User=DEVELOPER;Password=Secret1;ConnectionType=Soap")) {
            assertEquals(List.of("000|SAP AG Konzern", "800|IDES Demo Client"), rows(c, "SELECT MANDT, MTEXT FROM T000 WHERE MANDT <> '001'"));
            assertTrue(rows(c, "EXEC STFC_CONNECTION REQUTEXT = 'soap'").get(0).startsWith("soap|"));
            assertTrue(rows(c, "EXEC BAPI_COMPANYCODE_GETDETAIL COMPANYCODEID = '1000'").get(0).startsWith("1000|IDES AG|Frankfurt|DE|EUR|"));
        }
    }

    @Test
    void sqllineRunsASelect() throws Exception {
        String[] printed = SqlLineStartTest.sqlline("-u", "jdbc:saperp:Host=localhost;Client=800;SystemNumber=00;ConnectionType=JCo", "-n", "DEVELOPER",
            "-p", "Secret1", "-e", "SELECT MANDT, MTEXT FROM T000 WHERE MANDT IN ('000', '800') ORDER BY MANDT DESC");
        String text = printed[0], err = printed[1];
        assertTrue(text.indexOf("IDES Demo Client") < text.indexOf("SAP AG Konzern") && err.contains("2 rows selected"), text + err);
    }
}
