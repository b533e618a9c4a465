package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** COM_FIELD_LIST of the MySQL remoting server (the server loop comes with its own issue). */
class RemotingPiecesTest {
    static class Conn extends SequencedBase {
        final CatalogSource source;
        final SessionInfo info;

        Conn(SchemaCatalog catalog, ServerUser user) {
            super("localhost", "3306", name -> catalog.findSchema(name));
            source = new CatalogSource(catalog);
            info = new SessionInfo(user);
        }

        public int getPrecision() { return 0; }
        public Charset getCharset() { return StandardCharsets.UTF_8; }
        public Charset getOutputCharset() { return StandardCharsets.UTF_8; }
        public int getStatus() { return 2; }
        public MetadataCache getMeta() { return null; }
        public CatalogSource getSource() { return source; }
        public ResultTarget getTarget() { return null; }
        public SessionInfo getHelper() { return info; }
    }

    private static byte[] payload(String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8), p = new byte[t.length + 2];
        p[0] = 4;
        System.arraycopy(t, 0, p, 1, t.length);
        return p;
    }

    @Test
    void fieldListWithAccessCheck() throws Exception {
        FieldMetadata[] cols = {new FieldMetadata("", "MARA", "MARA", "MANDT", "MANDT", 12, 3), new FieldMetadata("", "MARA", "MARA", "MATNR", "MATNR", 12, 18)};
        SchemaEntry sap = new SchemaEntry("SAP", metadata(cols));
        sap.grant("reader", MysqlPrivilege.Select_priv);
        SchemaCatalog catalog = new SchemaCatalog();
        catalog.schemas.add(sap);

        List<String> log = new ArrayList<String>();
        Conn denied = new Conn(catalog, new ServerUser("u", "h"));
        denied.setLogger((l, id, m) -> log.add(l + " " + m));
        denied.getHelper().currentSchema = sap;
        denied.setSequence((byte) 0);
        byte[] err = new FieldListHandler(denied, new CommandDescriptor(CommandType.COM_FIELD_LIST)).handle(new CommandPacket(payload("MARA"))).getData();
        assertEquals(1, err[3]);
        assertEquals(0xff, err[4] & 0xff);
        String msg = "Access denied for user 'u'@'h'. The user u does not have the permission for COM_FIELD_LIST MARA";
        assertEquals("#42000" + msg, new String(err, 7, err.length - 7, StandardCharsets.UTF_8));
        assertEquals("2 COM_FIELD_LIST MARA", log.get(0));
        assertEquals("0 " + msg, log.get(1));

        Conn ok = new Conn(catalog, new ServerUser("Reader", "h"));
        ok.getHelper().currentSchema = sap;
        byte[] list = new FieldListHandler(ok, new CommandDescriptor(CommandType.COM_FIELD_LIST)).handle(new CommandPacket(payload("MARA"))).getData();
        int packets = 0, eof = -1;
        for (int at = 0; at < list.length; packets++) {
            int len = (list[at] & 0xff) | (list[at + 1] & 0xff) << 8;
            eof = list[at + 4] & 0xff;
            assertEquals(packets + 1, list[at + 3]);
            at += 4 + len;
        }
        assertEquals(3, packets);
        assertEquals(0xfe, eof);
        assertTrue(new String(list, StandardCharsets.UTF_8).contains("MATNR"));
    }

    private static SchemaMetadata metadata(FieldMetadata... cols) {
        return new SchemaMetadata() {
            public TableDescriptor[] getTables(String c, String s) { return new TableDescriptor[] {new TableDescriptor(null, "SAP", "MARA", "TABLE", null, null, false, null)}; }
            public FieldMetadata[] getColumns(String c, String s, String t) { return "MARA".equals(t) ? cols : new FieldMetadata[0]; }
        };
    }

    private static FieldMetadata col(String name, boolean key, String index) {
        return new FieldMetadata(0, null, "SAP", "MARA", name, 12, 0, 18, 18, 0, false, false, false, !key, false, key, false, null, null,
                index == null ? null : Arrays.asList("IndexDefinition", index));
    }

    @Test
    void indexInfoCursorListsKeyAndIndexColumns() throws Exception {
        SchemaCatalog catalog = new SchemaCatalog();
        catalog.schemas.add(new SchemaEntry("SAP", metadata(col("MANDT", true, null), col("MAKTX", false, null),
                col("MATNR", true, null), col("MTART", false, "CREATE INDEX Z01 ON MARA (MTART)"))));
        String[] names = {"TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "INDEX_NAME", "SEQ_IN_INDEX", "KEY_SEQ"};
        FieldDef[] defs = new FieldDef[names.length];
        for (int i = 0; i < names.length; i++) defs[i] = new FieldDef(names[i], "", 64, 0, "C", "");
        List<String> rows = new ArrayList<String>();
        for (Node where : new Node[] {null, select("TABLE_NAME", "MARA")}) {
            ResultCursor rc = new IndexInfoCursor(where, new QueryContext(catalog, "SAP", null, null), defs).open();
            while (rc.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < names.length; i++) sb.append(rc.getValueAt(i)).append(i < names.length - 1 ? "," : "");
                rows.add(sb.toString());
            }
        }
        List<String> expected = Arrays.asList("MARA,MANDT,PRIMARY,1,1", "MARA,MATNR,PRIMARY,2,2", "MARA,MTART,MTART_Z01,1,null");
        List<String> both = new ArrayList<String>(expected);
        both.addAll(expected);
        assertEquals(both, rows);
    }

    private static Node select(String column, String value) {
        QueryNode q = new QueryNode(null);
        q.addCondition(new Comparison(new NamedFieldRef(column), ComparisonOperator.EQUAL, new Constant(value)));
        return q;
    }
}
