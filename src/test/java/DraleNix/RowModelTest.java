package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class RowModelTest {
    static DataTable table(RfcFunction fn) {
        DataTable t = new DataTable();
        t.setTableName("T");
        t.defineColumn("CODE", 0, 3, 'C');
        t.defineColumn("QTY", 3, 4, 'N');
        t.addRow();
        t.setRowData(0, "AB 0042".getBytes(StandardCharsets.ISO_8859_1), fn);
        return t;
    }

    static String text(DataTable t, int row, int col) {
        return ((FieldValue) t.getRowObject(row).getFields().get(col)).getValueText();
    }

    @Test
    void packsAndUnpacksAFixedLayoutRow() {
        RfcFunction fn = new RfcFunction(null, null);
        DataTable t = table(fn);
        assertEquals("AB", text(t, 0, 0));
        assertEquals("42", text(t, 0, 1));
        assertEquals("AB 0042", new String(t.getRowData(0, fn), StandardCharsets.ISO_8859_1));
        t.addRow();
        t.setRowData(1, ByteCodec.encodeString("XY 0007", true), fn, true, 1);
        assertEquals("XY", text(t, 1, 0));
        assertEquals("7", text(t, 1, 1));
        DataTable u = new DataTable();
        u.setUnicode(true);
        u.defineColumn("CODE", 0, 6, 'C');
        u.defineColumn("QTY", 6, 8, 'N');
        u.addRow();
        u.setRowData(0, ByteCodec.encodeString("XY 0007", true), fn);
        assertEquals("7", text(u, 0, 1));
        assertArrayEquals(ByteCodec.encodeString("XY 0007", true), u.getRowData(0, fn));
        t.clear();
        t.defineColumn("D", 0, 2, 1, 'P', "");
        t.clear();
        t.defineColumn("E", 0, 2, 'C');
        assertEquals(0, t.getColumnScale(0));
    }

    @Test
    void writesAndReadsSoapRfcXml() {
        RfcFunction fn = new RfcFunction(null, null);
        DataTable t = table(fn);
        ((FieldValue) t.getRowObject(0).getFields().get(0)).setValueText("a&b");
        TextBuffer xml = new TextBuffer();
        t.writeXml(xml, fn);
        assertEquals("<T><item><CODE>a&amp;b</CODE><QTY>42</QTY></item></T>", xml.getText());

        DataTable g = new DataTable();
        g.setTableName("T");
        g.defineColumn("CODE", 0, 3, 0, 'C', "");
        g.defineColumn("QTY", 3, 4, 0, 'N', "G");
        g.addRow();
        g.setRowData(0, "AB 0042".getBytes(StandardCharsets.ISO_8859_1), fn);
        xml.clear();
        g.writeXml(xml, fn);
        assertEquals("<T><item><CODE>AB</CODE><G><QTY>42</QTY></G></item></T>", xml.getText());

        t.writeDocument(new TextBuffer("<T><item><CODE>x&lt;y</CODE><QTY>7</QTY></item><item><CODE>z</CODE><QTY>8</QTY></item></T>"));
        assertEquals(2, t.getRowCount());
        assertEquals("x<y", text(t, 0, 0));
        assertEquals("8", text(t, 1, 1));
        TextBuffer date = new TextBuffer("2024-01-31");
        DataTable.stripDashes(date);
        assertEquals("20240131", date.getText());
    }

    @Test
    void formatsSegmentsAndSelectsNodes() {
        DataNode seg = new DataNode();
        seg.setTagName("E1SEG");
        seg.addField("A", "", "CHAR", 0, 3);
        seg.addField("B", "", "NUMC", 3, 4);
        seg.setFieldValue("A", "x");
        seg.setFieldValue("B", "7");
        TextBuffer out = new TextBuffer();
        seg.format(out);
        assertEquals("x  0007", out.getText());
        TextBuffer xml = new TextBuffer();
        seg.toXml(xml);
        assertEquals("<E1SEG><A>x</A><B>7</B></E1SEG>", xml.getText());

        DataNode root = new DataNode();
        root.setTagName("IDOC");
        root.addChild(seg);
        seg.unformat(new TextBuffer("y  0012"));
        assertEquals("y", seg.findField("A").getValue());
        assertEquals("0012", seg.findField("B").getValue());
        root.addChild(seg);
        assertEquals("y", select(root, "IDOC/E1SEG[2]").findField("A").getValue());
        assertEquals("x", select(root, "IDOC/E1SEG[@A='x']").findField("A").getValue());
        assertEquals("x", select(root, "IDOC/E1SEG[last()-1]").findField("A").getValue());
        assertNull(select(root, "IDOC/E1SEG[3]"));
        assertNull(select(root, "IDOC/E1SEG[last()-2]"));
        assertThrows(RfcException.class, () -> seg.setFieldValue("C", "1"));
        seg.setMultiByte(true);
        seg.setFieldValue("A", "日本");
        TextBuffer wide = new TextBuffer();
        seg.format(wide);
        assertEquals("日 0012", wide.getText());
    }

    static DataNode select(DataNode root, String path) {
        PathTokenizer tokens = new PathTokenizer();
        tokens.tokenize(path, path.length(), "/");
        return root.select(tokens, true);
    }

    @Test
    void convertsBytesNumbersAndStrings() {
        assertEquals(258, ByteCodec.readBigEndianInt(new byte[] {0, 0, 1, 2}, 0));
        assertArrayEquals(new byte[] {0x3F, (byte) 0xF0, 0, 0, 0, 0, 0, 0}, ByteCodec.writeDouble(1.0));
        assertArrayEquals(new byte[] {0, 0x41, 0, 0x62}, ByteCodec.encodeString("Ab", true));
        assertEquals("ab", ByteCodec.rtrim("ab  "));
        assertArrayEquals(new byte[] {0, 0, 1, 2}, ByteCodec.writeInt(258, 0, false));
        assertArrayEquals(new byte[] {2, 1, 0, 0}, ByteCodec.writeInt(258, 1, false));
        assertEquals(258, ByteCodec.readInt(new byte[] {2, 1, 0, 0}, 1, false));
        assertEquals(-2, ByteCodec.readShort(new byte[] {(byte) 0xFF, (byte) 0xFE}, 0, false));
        assertEquals("ab", ByteCodec.decodeTerminatedString(new byte[] {'a', 'b', 0, 'c'}, 0, 4, false));
    }

    @Test
    void checksValuesAgainstTheAbapType() {
        FieldValue n = new FieldValue("N", 10, 8, 0, 0, 0, false);
        assertEquals("This column may only contain integer data.", assertThrows(RfcException.class, () -> n.setValueText("12a")).getMessage());
        n.setValueText("-12");
        assertEquals("-12", n.getValueText());
        FieldValue c = new FieldValue("C", 4, 6, 0, 0, 0, false);
        assertEquals("Value exceeds maximum length for this column.", assertThrows(RfcException.class, () -> c.setValueText("12345")).getMessage());
        RfcFunction fn = new RfcFunction(null, null);
        fn.setColumnStrIncluded(true);
        FieldValue i = new FieldValue("I", 4, 8, 1, 0, 0, false, new byte[] {2, 1, 0, 0}, 4, fn, true);
        assertEquals("258", i.getValueText());
        FieldValue s = new FieldValue("S", 4, 0, 0, 0, 0, false, "ab  ".getBytes(), 4, fn, true);
        assertEquals("ab", s.getValueText());
        assertEquals("ab", s.getStringValue());
    }
}
