package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HoldersTest {
    @Test
    void buildsTheClassicConnectStringAndNormalisesX509() {
        ConnectionParameters p = new ConnectionParameters();
        p.setClient("800");
        p.setAsHost("sap1");
        p.setUser("U");
        p.setPassword("P");
        p.setSapSystemNumber(1);
        TextBuffer out = new TextBuffer();
        p.appendParameters(out);
        assertEquals("TYPE=3  CLIENT=800 LANG=EN ASHOST=sap1 USER=U PASSWD=P SYSNR=01", out.getText());
        p.setMsHost("ms1");
        p.setGroup("PUBLIC");
        p.setCertificate("-----BEGIN CERTIFICATE-----\r\nMIIB\r\n-----END CERTIFICATE-----");
        p.appendParameters(out, true);
        assertEquals("TYPE=3  CLIENT=800 LANG=EN ASHOST=sap1 X509CERT=\nMIIB\n MSHOST=ms1 GROUP=\"PUBLIC\"", out.getText());
        assertEquals(817, assertThrows(RfcException.class, () -> p.setConnectionType(5)).getCode());
    }

    @Test
    void describesA7zFolder() {
        SourceCatalog folder = new SourceCatalog();
        folder.entries.add(new EntryList.Entry(0x030101, 1));
        folder.valueList.add(50);
        folder.valueList.add(100);
        folder.indexList.add(new IndexList.Entry(1, 0));
        assertEquals(1, folder.sumEntrySizes());
        assertEquals(100, folder.findLastUnmatchedValue());
        assertEquals(0, folder.findIndexByKey(1));
        assertFalse(folder.containsMarkerEntry());
        folder.entries.add(new EntryList.Entry(0x06F10701, 1));
        assertTrue(folder.containsMarkerEntry());
    }

    @Test
    void holdsIntListsAndLogonSettings() throws Exception {
        IntList list = new IntList();
        for (int i = 1; i <= 12; i++) {
            list.add(i);
        }
        list.removeAt(0);
        assertEquals(11, list.size());
        assertEquals(2, list.get(0));
        SecuritySettings s = new SecuritySettings();
        s.setHostName("sap1");
        SecuritySettings copy = (SecuritySettings) s.clone();
        assertEquals("sap1", copy.getHostName());
        copy.setHostName("sap2");
        assertEquals("sap1", s.getHostName());
    }
}
