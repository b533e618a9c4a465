package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import sapstandin.JcoServerStandin;
import sapstandin.SapSystem;

class SapServerJobsTest {
    static class Events implements ServerListener {
        final List<String> log = new ArrayList<>();
        SapServer server;

        public void reportError(int code, String text) {
            log.add("error " + code);
        }

        public void checkTid(String tid, boolean[] success) {
            log.add("check " + tid);
            success[0] = true;
        }

        public void commitTid(String tid) {
            log.add("commit " + tid);
        }

        public void confirmTid(String tid) {
            log.add("confirm " + tid);
        }

        public void reportTidEvent(String func, String tid, String type) {
            String text = RfcClientTest.param(server.getReceiveParameters(), "REQUTEXT");
            log.add(func + " " + type + " " + text);
            for (Object p : server.getReplyParameters()) {
                if (((BapiParameter) p).getName().equals("ECHOTEXT")) {
                    ((BapiParameter) p).setValue(text + " back");
                }
            }
        }

        public void rollbackTid(String tid) {
            log.add("rollback " + tid);
        }

        public void onControlRecord(String control) {
            log.add("control " + control.substring(0, 10).trim() + " " + control.length());
        }

        public void onDataRecord(String data) {
            log.add("data " + data.substring(0, 30).trim() + " " + data.substring(63).trim());
        }

        public void onStart() {
            log.add("start");
        }

        public void onIdocEnd() {
            log.add("end");
        }

        public void logMessage(String message) {
        }
    }

    static SapServer server(Events ev, boolean idocs, int transactionMode) {
        SapServer s = StandinSystem.logOn(new SapServer(ev, null), 4);
        ev.server = s;
        s.setIdocMode(idocs);
        s.setTransactionMode(transactionMode);
        return s;
    }

    @Test
    void servesCallsFromSapUnderItsProgramId() throws Exception {
        Events ev = new Events();
        SapServer s = server(ev, false, 0);
        assertEquals(807, assertThrows(RfcException.class, () -> s.setListening(true)).getCode());
        s.connect("ZPROG", "sapdev", "sapgw00");
        s.registerFunction("STFC_CONNECTION", "Echo");
        s.setListening(true);
        Map<String, Object> in = new HashMap<>(Map.of("REQUTEXT", "hi"));
        assertEquals("hi back", JcoServerStandin.call("ZPROG", "STFC_CONNECTION", in, null).get("ECHOTEXT"));
        assertEquals(List.of("STFC_CONNECTION S hi"), ev.log);
        assertEquals("", s.config("Ping"));
        s.close();
        s.disconnect();
        assertFalse(s.isConnected());
        assertThrows(Exception.class, () -> JcoServerStandin.call("ZPROG", "STFC_CONNECTION", in, null));
    }

    @Test
    void receivesIdocsPushedBySapWithItsTidHandler() throws Exception {
        Events ev = new Events();
        SapServer s = server(ev, true, 1);
        s.connect("ZIDOC", "sapdev", "sapgw00");
        s.setListening(true);
        SapSystem.Rec control = new SapSystem.Rec();
        control.put("TABNAM", "EDI_DC40");
        control.put("DOCNUM", "0000000000000042");
        control.put("IDOCTYP", "MATMAS05");
        List<SapSystem.Rec> data = new ArrayList<>();
        for (String[] d : new String[][] {{"E2MARAM009", "0000000000000042", "005M-01"}, {"E2MARAM009", "0000000000000043", "005M-02"}}) {
            SapSystem.Rec r = new SapSystem.Rec();
            r.put("SEGNAM", d[0]);
            r.put("DOCNUM", d[1]);
            r.put("SDATA", d[2]);
            data.add(r);
        }
        Map<String, Object> in = new HashMap<>(Map.of("IDOC_CONTROL_REC_40", new ArrayList<>(List.of(control)), "IDOC_DATA_REC_40", data));
        JcoServerStandin.call("ZIDOC", "IDOC_INBOUND_ASYNCHRONOUS", in, "0A1B2C3D4E5F");
        assertEquals(List.of("check 0A1B2C3D4E5F", "start", "control EDI_DC40 524", "data E2MARAM009 005M-01", "end", "commit 0A1B2C3D4E5F",
                "confirm 0A1B2C3D4E5F"), ev.log);
        s.close();
        s.disconnect();
    }
}
