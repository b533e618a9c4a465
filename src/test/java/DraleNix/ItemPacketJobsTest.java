package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Request parameter mapping, string holder, MySQL packet header, BER record, platform helper. */
class ItemPacketJobsTest {
    @Test
    void parameterMapperFillsInputItem() throws Exception {
        Map<String, String[]> q = new java.util.LinkedHashMap<>();
        q.put("x", new String[] {"1", "2"});
        q.put("y", new String[0]);
        DataItem item = new ParameterMapper().map(name -> new StringHolder(name), new RequestParameters() {
            public String[] getParameterNames() {
                return q.keySet().toArray(new String[0]);
            }

            public String[] getParameterValues(String name) {
                return q.get(name);
            }
        });
        assertEquals("_input", ((StringHolder) item).getValue());
        assertEquals("*", item.getPath());
        assertEquals("1", item.getAttribute("x"));
        assertEquals("2", item.getAttribute("x#"));
        assertEquals("", item.getAttribute("y"));
        StringHolder h = (StringHolder) item.clone();
        h.setValue(null);
        assertEquals("", h.getValue());
        assertEquals("_input", ((StringHolder) item).getValue());
    }

    @Test
    void packetParsesMySqlHeader() throws Exception {
        Packet p = Packet.parse(new byte[] {5, 0, 0, 1}, 1 << 20);
        assertEquals(9, p.length);
        assertEquals(1, p.type);
        assertEquals(2, Packet.increment((byte) 1));
        assertThrows(FormatException.class, () -> Packet.parse(new byte[] {(byte) 0xe9, 3, 0, 0}, 1000));
    }

    @Test
    void passthroughPacketWritesBer() {
        PassthroughPacket p = new PassthroughPacket();
        p.name = "x";
        p.seed = new byte[] {1, 2};
        PacketWriter w = new PacketWriter();
        p.writeTo(w);
        assertEquals("300e0201003003040178a40404020102", HexFormat.of().formatHex(w.toByteArray()));
        p.payload = new byte[200];
        w = new PacketWriter();
        p.writeTo(w);
        byte[] b = w.toByteArray();
        assertEquals("3081d9020101", HexFormat.of().formatHex(b, 0, 6));
        assertEquals("8181c8", HexFormat.of().formatHex(b, 17, 20));
    }

    @Test
    void socketFileHelperKeepsFilePrefixAndNamesTempFiles(@TempDir Path dir) throws Exception {
        SocketHelper h = new SocketFileHelper();
        Path f = dir.resolve("f");
        Files.writeString(f, "abcdef");
        try (RandomAccessFile raf = h.openRandomAccessFile(f.toString(), 3)) {
            assertEquals(3, raf.getFilePointer());
        }
        assertEquals("abc", Files.readString(f));
        assertTrue(h.createTempFileIn(dir.toString()).getName().matches("ipw-?\\d+0\\.tmp"));
        assertEquals("a-b-c", h.replace("a.b.c", ".", "-"));
        assertEquals(List.of(), List.of(h.listRoots()));
    }
}
