package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** Gzip, header decoder, MIME inflater, pipeline inflater, entry writer. */
class DeflateJobsTest {
    // printf 'hello world' > h.txt; touch -d @1700000000 h.txt; gzip -kN h.txt
    static final byte[] GZ_NAMED = HexFormat.of().parseHex(
        "1f8b080800f153650003682e74787400cb48cdc9c95728cf2fca49010085114a0d0b000000");
    // printf ab | gzip -n   (CRC-32 0x9e83486d, above 0x7fffffff)
    static final byte[] GZ_AB = HexFormat.of().parseHex("1f8b08000000000000034b4c02006d48839e02000000");

    static String gunzip(byte[] gz, GzipInputStream[] keep) throws IOException {
        GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(gz));
        in.readHeader("");
        keep[0] = in;
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    void gzipDecompressesAndReadsHeader() throws IOException {
        GzipInputStream[] in = new GzipInputStream[1];
        assertEquals("hello world", gunzip(GZ_NAMED, in));
        assertEquals("h.txt", in[0].getFileName());
        assertEquals("", in[0].getComment());
        assertEquals(1700000000000L, in[0].getModificationTime());
        assertEquals("ab", gunzip(GZ_AB, in));
    }

    @Test
    void gzipReadTrailerCrcReadsTheCrc32() throws IOException {
        GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(GZ_AB));
        in.readTrailerCrc();
        assertEquals(0x9e83486dL, in.getTrailerCrc());
    }

    @Test
    void gzipRejectsBadCrcAndChecksNameLimit() throws IOException {
        byte[] bad = GZ_AB.clone();
        bad[bad.length - 8] ^= 1;
        GzipInputStream[] in = new GzipInputStream[1];
        assertEquals(127, assertThrows(DecodeException.class, () -> gunzip(bad, in)).getCode());
        for (int len : new int[] {500, 501}) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(GZ_AB, 0, 10);
            b.writeBytes("n".repeat(len).getBytes());
            b.write(0);
            b.write(GZ_AB, 10, GZ_AB.length - 10);
            byte[] gz = b.toByteArray();
            gz[3] = 8;
            if (len == 500) {
                assertEquals("ab", gunzip(gz, in));
                assertEquals(500, in[0].getFileName().length());
            } else {
                assertEquals(102, assertThrows(DecodeException.class, () -> gunzip(gz, in)).getCode());
            }
        }
    }

    @Test
    void fieldDecoderConsumesGzipHeader() {
        FieldDecoder d = new FieldDecoder();
        assertEquals(16, d.decode(GZ_NAMED, 0, GZ_NAMED.length));
        assertTrue(d.isDone());
        byte[] h = HexFormat.of().parseHex("1f8b08160000000000030200abcd636f6d6d656e740012340000");
        FieldDecoder e = new FieldDecoder();
        int used = 0;
        for (int i = 0; i < h.length && !e.isDone(); i++) {
            used += e.decode(h, i, 1);
        }
        assertEquals(h.length - 2, used);
        assertEquals(10, new FieldDecoder().decode(GZ_AB, 0, GZ_AB.length));
    }

    static class Collect implements WriteHandler {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean last;

        public void writeContent(byte[] b, int off, int len, boolean last) {
            out.write(b, off, len);
            this.last |= last;
        }

        public void writeDynamic(byte[] b, int off, int len, boolean last) {
            writeContent(b, off, len, last);
        }
    }

    @Test
    void inflatingWriterHandlesBase64AndMimeHeaders() {
        Collect h = new Collect();
        InflatingWriter w = new InflatingWriter(h, "Content-Transfer-Encoding: base64", false);
        byte[] b64 = "y0jNyckHAA==".getBytes();
        w.decompress(b64, 0, 6);
        w.decompress(b64, 6, 6);
        w.finish();
        assertEquals("hello", h.out.toString());
        assertTrue(h.last);

        Collect z = new Collect();
        InflatingWriter m = new InflatingWriter(z, "", true);
        byte[] part = ("Content-Type: application/zlib\r\nContent-Transfer-Encoding: base64\r\n\r\n"
            + java.util.Base64.getEncoder().encodeToString(HexFormat.of().parseHex("789ccb48cdc9c90700062c0215"))).getBytes();
        m.decompress(part, 0, part.length);
        m.finish();
        assertEquals("hello", z.out.toString());

        InflatingWriter cut = new InflatingWriter(new Collect(), "", false);
        byte[] raw = HexFormat.of().parseHex("cb48cdc9");
        cut.decompress(raw, 0, raw.length);
        assertEquals(447, assertThrows(DecompressionException.class, cut::finish).getCode());
    }

    @Test
    void compressedDataReaderInflatesInPieces() {
        byte[] z = HexFormat.of().parseHex("789ccb48cdc9c90700062c0215");
        CompressedDataReader r = new CompressedDataReader();
        byte[] first = r.decode(z, 0, 6);
        assertFalse(r.isDone());
        byte[] rest = r.decode(z, 6, z.length - 6);
        assertEquals("hello", new String(first) + new String(rest));
        assertTrue(r.isDone());
        assertEquals(104, assertThrows(DecodeException.class, () -> new CompressedDataReader().decode(new byte[] {1, 2, 3}, 0, 3)).getCode());
    }

    @Test
    void streamWriterStoresOrDeflates() throws Exception {
        for (int level : new int[] {0, 6}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SequenceState st = new SequenceState();
            StreamWriter w = new StreamWriter(out, st, 2, level);
            w.write("abcabcabc".getBytes(), 0, 9);
            w.finish();
            byte[] plain = out.toByteArray();
            if (level > 0) {
                java.util.zip.Inflater inf = new java.util.zip.Inflater(true);
                inf.setInput(plain);
                plain = new byte[9];
                assertEquals(9, inf.inflate(plain));
            }
            assertEquals("abcabcabc", new String(plain));
            assertEquals(9, st.size);
            assertEquals(out.size(), st.compressedSize);
        }
    }
}
