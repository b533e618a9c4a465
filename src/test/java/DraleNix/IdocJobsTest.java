package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdocJobsTest {
    static final String XSD = "<?xml version=\"1.0\"?><xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xsd:element name=\"ZT01\"><xsd:annotation><xsd:documentation>Test IDoc</xsd:documentation></xsd:annotation>"
            + "<xsd:complexType><xsd:sequence><xsd:element name=\"IDOC\"><xsd:complexType><xsd:sequence>"
            + "<xsd:element name=\"EDI_DC40\"><xsd:complexType><xsd:sequence>"
            + "<xsd:element name=\"IDOCTYP\" type=\"xsd:string\" fixed=\"ZT01\"/></xsd:sequence></xsd:complexType></xsd:element>"
            + "<xsd:element name=\"Z1SEG\" maxOccurs=\"9\"><xsd:annotation><xsd:documentation>Head &amp; data</xsd:documentation></xsd:annotation>"
            + "<xsd:complexType><xsd:sequence>" + field("F1", 5) + field("F2", 3)
            + "<xsd:element name=\"Z1SUB\"><xsd:complexType><xsd:sequence>" + field("G1", 4)
            + "</xsd:sequence></xsd:complexType></xsd:element>"
            + "</xsd:sequence></xsd:complexType></xsd:element></xsd:sequence></xsd:complexType></xsd:element>"
            + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";

    static String field(String name, int len) {
        return "<xsd:element name=\"" + name + "\" minOccurs=\"0\"><xsd:simpleType><xsd:restriction base=\"xsd:string\">"
                + "<xsd:maxLength value=\"" + len + "\"/></xsd:restriction></xsd:simpleType></xsd:element>";
    }

    static String pad(String s, int n) {
        return String.format("%-" + n + "s", s);
    }

    static final String CONTROL = pad(pad(pad("EDI_DC40", 10) + "1000000000000000001", 39) + "ZT01", 524);
    static final String FLAT = CONTROL + "\r\n" + pad("Z1SEG", 30) + "100" + "0000000000000001" + "000001000000" + "01" + "AB   X"
            + "\r\n" + pad("Z1SUB", 30) + "100" + "0000000000000001" + "000002000001" + "02" + "g1";

    static Path schema(Path dir) throws Exception {
        Path xsd = dir.resolve("zt01.xsd");
        Files.writeString(xsd, XSD);
        return xsd;
    }

    static class Events extends SapRfcConnection implements ImportListener {
        final List<String> log = new ArrayList<>();

        Events() {
            super(null, null);
        }

        public void onSegmentStart(String segment, String raw) {
            log.add("start " + segment);
        }

        public void onSegmentEnd(String segment) {
            log.add("end " + segment);
        }

        public void reportPair(String field, String value) {
            log.add(field + "=" + value);
        }

        public void onControlRecord(String control) {
            log.add("control " + control.length());
        }

        public void complete() {
            log.add("complete");
        }
    }

    @Test
    void loadsAnIdocTypeFromAnXsdAndWritesItBack(@TempDir Path dir) throws Exception {
        IdocImporter imp = new IdocImporter(null, null);
        imp.loadIdocSchema(schema(dir).toString());
        assertEquals(2, imp.getSegmentCount());
        imp.setCurrentIndex(0);
        assertEquals("Z1SEG", imp.getCurrentSegmentType());
        assertEquals(8, imp.getCurrentLength());
        assertEquals("ZT01", imp.getControlRecord().getIdoctyp());
        DataNode seg = imp.getCurrentSegment();
        FieldDef f2 = (FieldDef) seg.getFields().get(1);
        assertEquals("F2 5 3", f2.getName() + " " + f2.getOffset() + " " + f2.getLength());
        imp.setCurrentIndex(1);
        assertEquals("Z1SUB", imp.getCurrentSegmentType());
        assertEquals(2, imp.getCurrentLevel());

        Path out = dir.resolve("out.xsd");
        imp.exportSchema(out.toString());
        javax.xml.validation.SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(out.toFile());
        String text = Files.readString(out);
        assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"));
        assertTrue(text.contains("<xsd:element name=\"ZT01\">") && text.contains("EDI_DC40"));
        IdocImporter again = new IdocImporter(null, null);
        again.loadIdocSchema(out.toString());
        assertEquals(2, again.getSegmentCount());
        again.setCurrentIndex(1);
        assertEquals("Z1SUB", again.getCurrentSegmentType());
        assertEquals(4, again.getCurrentLength());
    }

    @Test
    void parsesFlatAndXmlIdocsWithEventsAndNavigatesThem(@TempDir Path dir) throws Exception {
        Events ev = new Events();
        IdocImporter imp = new IdocImporter(ev, null);
        imp.loadIdocSchema(schema(dir).toString());
        imp.setFormat(0);
        imp.processString(FLAT);
        assertEquals(List.of("control 524", "start Z1SEG", "F1=AB", "F2=X", "start Z1SUB", "G1=g1", "end Z1SUB", "end Z1SEG",
                "complete"), ev.log);

        imp.setXPath("/Z1SEG/Z1SUB");
        assertEquals("Z1SUB", imp.getSegmentName());
        assertEquals("g1", ((FieldDef) imp.getSegmentFields().get(0)).getValue());
        imp.setXPath("..");
        assertEquals("Z1SEG", imp.getSegmentName());
        assertEquals(1, imp.getChildCount());
        assertEquals(845, assertThrows(RfcException.class, () -> imp.setXPath(".")).getCode());

        ev.log.clear();
        imp.setFormat(2);
        imp.setInputBytes(("<ZT01><IDOC BEGIN=\"1\"><EDI_DC40><DOCNUM>7</DOCNUM></EDI_DC40><Z1SEG><F1>CD</F1>"
                + "<Z1SUB><G1>x</G1></Z1SUB></Z1SEG></IDOC></ZT01>").getBytes(StandardCharsets.UTF_8));
        imp.processInput();
        assertEquals("7", imp.getControlRecord().getDocnum());
        assertEquals(List.of("control 39", "start Z1SEG", "F1=CD", "start Z1SUB", "G1=x", "end Z1SUB", "end Z1SEG", "complete"),
                ev.log);
        assertEquals(840, assertThrows(RfcException.class, () -> imp.setFormat(5)).getCode());
    }

    @Test
    void flatFilesWithSeveralIdocsRaiseEveryIdocsSegments(@TempDir Path dir) throws Exception {
        Events ev = new Events();
        IdocImporter imp = new IdocImporter(ev, null);
        imp.loadIdocSchema(schema(dir).toString());
        Path flat = dir.resolve("two.txt");
        Files.writeString(flat, FLAT + "\r\n" + FLAT.replace("AB   X", "EF   Y") + "\r\n");
        imp.setFormat(2);
        imp.setFilePath(flat.toString());
        imp.processInput();
        assertEquals(2, ev.log.stream().filter("complete"::equals).count());
        assertTrue(ev.log.indexOf("F1=AB") < ev.log.indexOf("complete"));
        assertTrue(ev.log.indexOf("complete") < ev.log.indexOf("F1=EF"));
    }

    @Test
    void composesIdocsAsFlatTextAndXml(@TempDir Path dir) throws Exception {
        SegmentWriter w = new SegmentWriter(null, null);
        w.loadIdocSchema(schema(dir).toString());
        w.getControlRecord().setTabnam("EDI_DC40");
        w.getControlRecord().setMandt("100");
        w.getControlRecord().setDocnum("0000000000000001");
        w.startIdoc();
        w.writeControlRecord();
        w.startSegment("Z1SEG");
        w.setFieldValue("F1", "AB");
        w.setFieldValue("F2", "X");
        w.startSegment("Z1SUB");
        w.setFieldValue("G1", "g1");
        w.endSegment();
        w.endSegment();
        w.endIdoc();
        assertEquals(FLAT + "\r\n", new String(w.getOutputBytes(), StandardCharsets.US_ASCII));

        SegmentWriter x = new SegmentWriter(null, null);
        x.loadIdocSchema(schema(dir).toString());
        x.setFormat(1);
        x.config("Encoding=UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        x.setOutputStream(out);
        x.startIdoc();
        x.writeControlRecord();
        x.startSegment("Z1SEG");
        x.setFieldValue("F1", "Ä&");
        x.endSegment();
        x.endIdoc();
        String xml = out.toString(StandardCharsets.UTF_8);
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><IDOC><EDI_DC40>"), xml);
        assertTrue(xml.endsWith("</EDI_DC40><Z1SEG><F1>Ä&amp;</F1></Z1SEG></IDOC>"), xml);
        Path file = dir.resolve("out.idoc");
        Files.writeString(file, "old");
        SegmentWriter f = new SegmentWriter(null, null);
        f.loadIdocSchema(schema(dir).toString());
        f.setOutputFile(file.toString());
        assertEquals(306, assertThrows(RfcException.class, f::startIdoc).getCode());
        f.setOverwrite(true);
        f.startIdoc();
        f.writeControlRecord();
        f.endIdoc();
        assertEquals(pad(pad("", 39) + "ZT01", 524) + "\r\n", Files.readString(file));
        assertEquals(846, assertThrows(RfcException.class, () -> x.setFieldValue("F1", "v")).getCode());
        assertEquals(845, assertThrows(RfcException.class, () -> x.startSegment("Q1NONE")).getCode());
    }

    @Test
    void inMemoryOutputUsesTheEncoding(@TempDir Path dir) throws Exception {
        SegmentWriter w = new SegmentWriter(null, null);
        w.loadIdocSchema(schema(dir).toString());
        w.config("Encoding=UTF-8");
        w.startIdoc();
        w.startSegment("Z1SEG");
        w.setFieldValue("F1", "€ – Ω");
        w.endSegment();
        assertTrue(new String(w.getOutputBytes(), StandardCharsets.UTF_8).contains("€ – Ω"));
    }

    static <T extends SapRfcConnection> T jco(T c) {
        StandinSystem.logOn(c, 4).connect();
        return c;
    }

    static class Sink implements IdocListener {
        final List<String> log = new ArrayList<>();

        public void onError(int code, String text) {
            log.add(code + " " + text);
        }

        public void onMessage(String text) {
        }

        public void onWarning(String text) {
        }

        public void onDocument(byte[] data, String text, String tableName, String fieldName, boolean[] flags) {
        }

        public void onData(byte[] data) {
            log.add("data " + data.length);
        }

        public void onStatus(int code, String text, int value) {
        }
    }

    static SegmentWriter material(String matnr, String segment) {
        return material(matnr, segment, null);
    }

    static SegmentWriter material(String matnr, String segment, IdocListener sink) {
        SegmentWriter w = jco(new SegmentWriter(sink, null));
        w.importIdocType("MATMAS05", "");
        ControlRecord cr = w.getControlRecord();
        cr.setTabnam("EDI_DC40");
        cr.setMestyp("MATMAS");
        cr.setSndprn("EXTSYS");
        cr.setRcvprn("DEVCLNT800");
        w.startIdoc();
        w.startSegment(segment);
        w.setFieldValue("MATNR", matnr);
        w.startSegment("E1MAKTM");
        w.setFieldValue("MAKTX", "Bolt");
        w.endSegment();
        w.endSegment();
        w.endIdoc();
        return w;
    }

    @Test
    void readsAnIdocTypeFromSap() {
        IdocSession s = jco(new IdocSession(null, null));
        s.importIdocType("MATMAS05", "");
        assertEquals(2, s.getSegmentCount());
        s.setCurrentIndex(0);
        assertEquals("E1MARAM E2MARAM009 1 37", s.getCurrentSegmentType() + " " + s.getCurrentSegmentDefinition() + " "
                + s.getCurrentLevel() + " " + s.getCurrentLength());
        DataNode matnr = s.getCurrentSegment();
        FieldDef f = (FieldDef) matnr.getFields().get(1);
        assertEquals("MATNR 3 18", f.getName() + " " + f.getOffset() + " " + f.getLength());
        s.setCurrentIndex(1);
        assertEquals(2, s.getCurrentLevel());
        assertThrows(RfcException.class, () -> s.importIdocType("NOSUCH01", ""));
    }

    @Test
    void sendsIdocsSyncAndAsyncAndReadsTheirStatus() {
        SegmentWriter w = material("M-01", "E1MARAM");
        w.setTransferMode(1);
        w.sendIdoc();
        String docnum = w.getControlRecord().getDocnum();
        assertFalse(docnum.isEmpty());
        w.readIdocStatus();
        assertEquals("53", w.getStatusRecord().getStatus());
        assertEquals("IDoc " + docnum.replaceFirst("^0+", "") + ": 2 data records posted", w.getStatusRecord().getStatusText());

        SegmentWriter bad = material("M-02", "E1MARAM");
        bad.getControlRecord().setIdoctyp("ORDERS05");
        bad.setTransferMode(1);
        bad.sendIdoc();
        bad.readIdocStatus();
        assertEquals("51", bad.getStatusRecord().getStatus());
        assertEquals("Segment E2MARAM009 is not defined in IDoc type ORDERS05", bad.getStatusRecord().getStatusText());

        Sink sink = new Sink();
        SegmentWriter unknown = material("M-05", "E1MARAM", sink);
        unknown.getControlRecord().setIdoctyp("ZZMAT01");
        unknown.setTransferMode(1);
        unknown.sendIdoc();
        assertEquals(List.of("data 70", "data 2", "data 71", "data 2", "847 Sync send IDoc failed."), sink.log);

        SegmentWriter async = material("M-03", "E2MARAM009");
        async.sendIdoc();
        SapRfcConnection c = jco(new SapRfcConnection(null, null));
        c.setFunctionName("RFC_READ_TABLE");
        c.loadDefinition();
        c.setParamString("QUERY_TABLE", "EDIDC");
        c.setParamString("DELIMITER", "|");
        c.executeFunction();
        int rows = 0;
        for (int i = 0; i < c.getTableCount(); i++) {
            c.setCurrentTableIndex(i);
            rows += c.getCurrentTableName().equals("DATA") ? c.getCurrentRowCount() : 0;
        }
        assertEquals(4, rows);

        IdocSession empty = new IdocSession(null, null);
        assertEquals(848, assertThrows(RfcException.class, empty::readIdocStatus).getCode());
        SegmentWriter open = material("M-04", "E1MARAM");
        assertEquals(847, assertThrows(RfcException.class, () -> {
            open.startSegment("E1MARAM");
            open.sendIdoc();
        }).getCode());
    }
}
