package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 7z LZMA2 and LZMA coders, a folder's files as one stream, numbered volumes. */
class SevenZipJobsTest {
    static final String TEXT = "hello hello hello hello LZMA2 world";

    static InputStreamSource in(String hex) {
        InputStream s = new ByteArrayInputStream(HexFormat.of().parseHex(hex));
        return () -> s;
    }

    static OutputStreamSource out(ByteArrayOutputStream b, long size) {
        return new OutputStreamSource() {
            public OutputStream getOutputStream() {
                return b;
            }

            public long size() {
                return size;
            }
        };
    }

    @Test
    void lzma2DecoderDecodesXzRawOutput() {
        // printf "$TEXT" | xz --format=raw --lzma2=dict=64KiB
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Lzma2Decoder d = new Lzma2Decoder();
        d.setProperties(new byte[] {0x0a});
        d.setInputStream(0, in("e0002200175d00341949ee8de9560c5e3a673f0782cde4e3c175e465ae8200"));
        d.setOutputStream(0, out(b, -1));
        d.decode();
        assertEquals(TEXT, b.toString());
        d.setProperties(new byte[] {40});
        BitStreamException e = assertThrows(BitStreamException.class, d::decode);
        assertInstanceOf(org.tukaani.xz.UnsupportedOptionsException.class, e.getCause());
    }

    @Test
    void lzmaTaskDecodesXzRawOutput() {
        // packed stream and coder properties of: 7z a -m0=LZMA:d=1m -mhc=off x.7z t.txt  (t.txt = TEXT)
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        StreamTransferTask t = new StreamTransferTask();
        t.setHeader(HexFormat.of().parseHex("5d00100000"));
        t.bindInput(0, in("00341949ee8de9570f1fc8339f83c7b9a8606542855e18aa"));
        t.bindOutput(0, out(b, TEXT.length()));
        t.transfer();
        assertEquals(TEXT, b.toString());
    }

    @Test
    void fileSequenceReadsNumberedVolumes(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("part00"), "Hello ");
        Files.writeString(dir.resolve("part01"), "World");
        FileSequenceInputStream s = new FileSequenceInputStream(dir + "/part??");
        assertEquals("Hello World", new String(s.readAllBytes()));
        assertEquals(2, s.getFileIndex());
        s.close();
        s = new FileSequenceInputStream(dir + "/part??");
        assertEquals(8, s.skip(8));
        assertEquals("rld", new String(s.readAllBytes()));
        s.close();
        assertEquals(4, assertThrows(DecodeException.class, () -> new FileSequenceInputStream(dir + "/vol??")).getCode());
    }

    @Test
    void compositeStreamJoinsFilesWithCrcAndLength() throws Exception {
        SourceCatalog catalog = new SourceCatalog();
        SourceEntry[] files = new SourceEntry[3];
        String[] paths = {"ab", "missing", "cde"};
        for (int i = 0; i < 3; i++) {
            catalog.entries.add(new EntryList.Entry(i, 1));
            files[i] = new SourceEntry();
            files[i].path = paths[i];
            files[i].length = paths[i].length();
        }
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        CompositeInputStream s = new CompositeInputStream(catalog, item -> files[((EntryList.Entry) item).type],
            new FileSystem() {
                public InputStream open(String path) {
                    return path.equals("missing") ? null : new ByteArrayInputStream(path.getBytes());
                }

                public void write(byte[] b, int off, int len) {
                    copy.write(b, off, len);
                }
            });
        assertEquals('a', s.read());
        byte[] rest = s.readAllBytes();
        assertEquals("bcde", new String(rest));
        assertEquals("abcde", copy.toString());
        assertEquals(0x9e83486dL, files[0].digest);
        assertEquals(0x8999971fL, files[2].digest);
        assertEquals(3, files[2].length);
        assertTrue(files[0].complete && files[2].complete && !files[1].complete);
        assertEquals(5, s.getBytesRead());
    }
}
