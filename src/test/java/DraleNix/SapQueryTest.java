package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import sapstandin.SoapRfcServer;

class SapQueryTest {
    static SoapRfcServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new SoapRfcServer(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static RfcQuery[] queries() {
        RfcQuery soap = new RfcQuery(null, null);
        ConnectionParameters p = soap.getConnectionParams();
        p.setConnectionType(3);
        p.setLogonName(server.url());
        p.setClient("800");
        p.setUser("DEVELOPER");
        p.setPassword("Secret1");
        RfcQuery jco = new RfcQuery(null, null);
        p = jco.getConnectionParams();
        p.setConnectionType(4);
        p.setAsHost("localhost");
        p.setClient("800");
        p.setUser("DEVELOPER");
        p.setPassword("Secret1");
        return new RfcQuery[] {soap, jco};
    }

    static String cell(RfcQuery q, int row, int col) {
        q.setRowIndex(row);
        return ((FieldValue) q.getCurrentRowValues().get(col)).getValueText();
    }

    @Test
    void j8RunsAQueryWithSelectionsAndDecodesTheList() {
        for (RfcQuery q : queries()) {
            q.connect();
            q.setQueryName("Q1");
            q.setUserGroup("G1");
            q.loadFieldList();
            q.executeQuery();
            assertEquals(4, q.getRowCount());
            assertEquals("T001-BUTXT", ((FieldInfo) q.getFieldMetadata().get(1)).getName());
            assertEquals("IDES UK", cell(q, 1, 1));

            q.loadFieldList();
            q.setSelectedIndex(1);
            assertEquals("SP$00002", q.getSelectedText());
            VariableRange range = new VariableRange();
            range.setOption(6);
            range.setLow("GB");
            range.setHigh("JP");
            q.getSelectedFields().add(range);
            q.executeQuery();
            assertEquals(2, q.getRowCount());
            assertEquals("London", cell(q, 0, 2));

            q.setQueryName("MAT1");
            q.setUserGroup("G2");
            q.loadFieldList();
            q.executeQuery();
            assertEquals(3, q.getRowCount());
            assertEquals("000000000000000023", cell(q, 0, 0));
            assertEquals("12.500", cell(q, 0, 2));
            assertEquals("2", cell(q, 0, 3));
        }
    }

    @Test
    void j9ListsQueriesAndUserGroups() {
        for (RfcQuery q : queries()) {
            q.connect();
            q.setQueryName("*");
            q.setUserGroup("*");
            q.loadCatalog();
            Vector catalog = q.getCatalog();
            assertEquals(4, catalog.size());
            QueryInfo2 variant = (QueryInfo2) catalog.get(1);
            assertEquals("G1", variant.getUserGroup());
            assertEquals("Q1", variant.getName());
            assertEquals("V_DE", variant.getVariant());
            q.setUserGroup("");
            q.loadUserGroups();
            assertEquals("G1,G2", q.getUserGroupList());
        }
    }
}
