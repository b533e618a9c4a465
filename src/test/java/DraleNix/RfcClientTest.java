package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;
import sapstandin.SoapRfcServer;

class RfcClientTest extends StandinSystem {
    static SapRfcConnection soap(String user, String password) {
        SapRfcConnection c = new SapRfcConnection(null, null);
        c.getConnectionParams().setConnectionType(3);
        c.getConnectionParams().setLogonName(server.url());
        c.getConnectionParams().setClient("800");
        c.getConnectionParams().setUser(user);
        c.getConnectionParams().setPassword(password);
        return c;
    }

    static SapRfcConnection jco(String host, String password) {
        SapRfcConnection c = new SapRfcConnection(null, null);
        ConnectionParameters p = c.getConnectionParams();
        p.setConnectionType(4);
        p.setAsHost(host);
        p.setSapSystemNumber(0);
        p.setClient("800");
        p.setUser("DEVELOPER");
        p.setPassword(password);
        return c;
    }

    static String param(Vector params, String name) {
        for (Object o : params) {
            if (((BapiParameter) o).getName().equals(name)) {
                return ((BapiParameter) o).getValue();
            }
        }
        return null;
    }

    static Vector row(SapRfcConnection c, String table) {
        for (int i = 0; i < c.getTableCount(); i++) {
            if (c.getTable(i).getTableName().equals(table)) {
                c.setCurrentTableIndex(i);
                c.setCurrentRowPosition(0);
                return c.getColumns();
            }
        }
        throw new AssertionError(table);
    }

    static FieldValue field(Vector row, String name) {
        for (Object o : row) {
            if (((FieldValue) o).getName().equals(name)) {
                return (FieldValue) o;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    void connectsOverSoapAndJcoAndRefusesBadLogons() {
        SapRfcConnection s = soap("DEVELOPER", "Secret1");
        s.connect();
        SoapRfcServer.Request req = server.requests.get(server.requests.size() - 1);
        assertTrue(req.uri.endsWith("/sap/bc/soap/rfc?sap-client=800"));
        assertEquals("http://www.sap.com/RFC_PING", req.soapAction);
        assertTrue(req.authorization.startsWith("Basic "));
        RfcException bad = assertThrows(RfcException.class, () -> soap("DEVELOPER", "wrong").connect());
        assertEquals(401, bad.getCode());

        SapRfcConnection j = jco("localhost", "Secret1");
        j.connect();
        assertTrue(j.isConnected());
        j.disconnect();
        assertFalse(j.isConnected());
        RfcException logon = assertThrows(RfcException.class, () -> jco("localhost", "wrong").connect());
        assertEquals(RfcFunction.ERROR_LOGON_FAILED, logon.getCode());
        assertTrue(logon.getMessage().contains("Name or password is incorrect"));
        assertThrows(RfcException.class, () -> jco("", "Secret1").connect());
        SapRfcConnection ms = jco("", "Secret1");
        ms.config("JcoType=B");
        ms.config("MessageServer=\"sapdev\"");
        ms.config("SystemID=DEV");
        ms.connect();
        assertTrue(ms.isConnected());
        ms.disconnect();
        ms.config("SystemID=QAS");
        assertEquals(RfcFunction.ERROR_COMMUNICATION, assertThrows(RfcException.class, ms::connect).getCode());
        assertThrows(RfcException.class, () -> j.getConnectionParams().setConnectionType(7));
        SapRfcConnection classic = jco("localhost", "Secret1");
        classic.getConnectionParams().setConnectionType(1);
        assertEquals("Invalid connection type. Only SOAP and Java Connector are supported on this platform.",
                assertThrows(RfcException.class, classic::connect).getMessage());
    }

    @Test
    void callsFunctionModulesWithScalarsStructuresAndTables() {
        for (SapRfcConnection c : new SapRfcConnection[] {soap("DEVELOPER", "Secret1"), jco("localhost", "Secret1")}) {
            c.connect();
            c.setFunctionName("STFC_CONNECTION");
            c.loadDefinition();
            c.setParamString("REQUTEXT", "hello");
            c.executeFunction();
            assertEquals("hello", param(c.getResponseParams(), "ECHOTEXT"));
            assertTrue(param(c.getResponseParams(), "RESPTEXT").contains("Sysid: DEV"));

            c.setFunctionName("BAPI_COMPANYCODE_GETLIST");
            c.loadDefinition();
            c.executeFunction();
            c.setCurrentTableIndex(0);
            assertEquals("COMPANYCODE_LIST", c.getCurrentTableName());
            assertEquals(4, c.getCurrentRowCount());
            c.setCurrentRowPosition(1);
            assertEquals("IDES UK", ((FieldValue) c.getColumns().get(1)).getValueText());

            c.setFunctionName("STFC_STRUCTURE");
            c.loadDefinition();
            Vector in = row(c, "IMPORTSTRUCT");
            field(in, "RFCINT4").setValueText("42");
            field(in, "RFCDATE").setValueText("20240131");
            field(in, "RFCTIME").setValueText("123000");
            field(in, "RFCDATA1").setValueText("x&y");
            field(in, "RFCHEX3").setValueText("ABC");
            c.executeFunction();
            Vector echo = row(c, "ECHOSTRUCT");
            assertEquals("42", field(echo, "RFCINT4").getValueText());
            assertEquals("20240131", field(echo, "RFCDATE").getValueText());
            assertEquals("123000", field(echo, "RFCTIME").getValueText());
            assertEquals("x&y", field(echo, "RFCDATA1").getValueText());
            assertEquals("ABC", field(echo, "RFCHEX3").getValueText());
            assertEquals("x&y", field(row(c, "RFCTABLE"), "RFCDATA1").getValueText());
        }
    }

    static int tcpicRows(String tid) {
        TableReadFunction t = new TableReadFunction(null, null);
        t.setConnectionParams(jco("localhost", "Secret1").getConnectionParams());
        t.connect();
        t.setCurrentTableName("TCPIC");
        t.setOptionList("TID = '" + tid + "'");
        t.invokeReadTable();
        return t.getResultRowCount();
    }

    @Test
    void runsATransactionalCallOncePerTid() {
        SapRfcConnection c = jco("localhost", "Secret1");
        c.connect();
        c.setFunctionName("STFC_WRITE_TO_TCPIC");
        c.loadDefinition();
        c.setTransactionMode(1);
        c.commitTransactional();
        String tid = c.getTransactionId();
        assertEquals(24, tid.length());
        c.setCurrentTableIndex(0);
        c.setCurrentRowLimit(2);
        c.setCurrentRowPosition(0);
        c.setCurrentRowBytes("first line".getBytes());
        c.setCurrentRowPosition(1);
        c.setCurrentRowBytes("second line".getBytes());
        c.executeFunction();
        c.executeFunction();
        assertEquals(2, tcpicRows(tid));
        assertEquals("This operation is not supported when using the SOAP connection type.",
                assertThrows(RfcException.class, soap("DEVELOPER", "Secret1")::commitTransactional).getMessage());
    }

    @Test
    void readsSystemAttributes() {
        for (SapRfcConnection c : new SapRfcConnection[] {soap("DEVELOPER", "Secret1"), jco("localhost", "Secret1")}) {
            c.connect();
            c.fetchAttributes();
            assertEquals("DEV", c.getAttributes().getSystemId());
            assertEquals("750", c.getAttributes().getSapRelease());
            assertEquals("800", c.getAttributes().getClient());
        }
    }

    @Test
    void getsAnSsoTicketAndLogsOnWithIt() {
        SapRfcConnection c = jco("localhost", "Secret1");
        c.config("GetSSOTicket");
        String ticket = c.config("SSOTicket");
        assertFalse(ticket.isEmpty());
        SapRfcConnection byTicket = jco("localhost", "");
        byTicket.config("SSOTicket=" + ticket);
        byTicket.connect();
        byTicket.fetchAttributes();
        assertEquals("DEVELOPER", byTicket.getAttributes().getUser());
        assertEquals("Invalid connection type. Only Java Connector are supported to generate SSO ticket.",
                assertThrows(RfcException.class, () -> soap("DEVELOPER", "Secret1").config("GetSSOTicket")).getMessage());
    }

    @Test
    void eventsAndSoapFaultsReachTheListener() {
        java.util.List<String> events = new java.util.ArrayList<>();
        ResultListener listener = new ResultListener() {
            public void onBytesParameter(String code, byte[] value) {
                events.add("row " + code);
            }

            public void onStringParameter(String code, String value, int type, int length, byte[] bytes) {
                if (value.equals("COMP_NAME") && new String(bytes, java.nio.charset.StandardCharsets.UTF_8).trim().equals("IDES AG")) {
                    events.add("field " + code + " " + type + " " + length);
                }
            }

            public void onIntParameter(String code, int type, int length, byte[] bytes) {
                events.add("param " + code);
            }

            public void writeText(String text) {
            }

            public void writeStatus(int code, String text) {
                events.add("status " + code + " " + text);
            }

            public void writeMessage(String text) {
            }

            public void writeRow(byte[] row, String text, String table, String field, boolean[] raw) {
            }
        };
        SapRfcConnection c = soap("DEVELOPER", "Secret1");
        c.setListener(listener);
        c.setFunctionName("BAPI_COMPANYCODE_GETLIST");
        c.loadDefinition();
        events.clear();
        c.executeFunction();
        assertEquals(java.util.List.of("param RETURN", "row COMPANYCODE_LIST", "field COMPANYCODE_LIST 0 25", "row COMPANYCODE_LIST",
                "row COMPANYCODE_LIST", "row COMPANYCODE_LIST"), events);
        c.setFunctionName("Z_MISSING");
        RfcException ex = assertThrows(RfcException.class, c::loadDefinition);
        assertTrue(ex.getMessage().contains("FU_NOT_FOUND"));
        assertTrue(events.get(events.size() - 1).startsWith("status 173 SOAP-ENV:Server:FU_NOT_FOUND"));
        c.setFunctionName("STFC_CONNECTION");
        assertThrows(RfcException.class, c::executeFunction);
    }
}
