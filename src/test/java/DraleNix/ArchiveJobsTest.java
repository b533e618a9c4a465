package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compression stream (gzip, .Z) with its events, archive file list. */
class ArchiveJobsTest {
    static final byte[] TEXT = "to be or not to be, that is the question; to be or not to be".getBytes();

    static class Events implements CompressionEventListener, AttachmentListener {
        List<String> seen = new ArrayList<>();
        boolean skip;
        boolean overwrite;

        public void onFlag(int code, boolean[] keepReading) {
            seen.add("begin");
            keepReading[0] = skip;
        }

        public void onCode(int code) {
            seen.add("end");
        }

        public void onError(String message, int code, int errorKind, String source, boolean[] handled) {
            seen.add("error " + code);
        }

        public void onMessages(String[] errors, boolean[] keepReading) {
        }

        public void onData(byte[] resultData, String name, long total, int percent) {
            seen.add("data " + name);
        }

        public void onStatus(int current, boolean[] cancel) {
            seen.add("file " + current);
        }

        public void onIndex(int count) {
            seen.add("done " + count);
        }

        public void onList(String[] names, boolean[] cancel) {
            seen.add("exists");
            cancel[0] = overwrite;
        }
    }

    static byte[] run(String method, byte[] input, boolean compress) {
        CompressionStream c = new CompressionStream();
        c.setCompressionMethod(method);
        c.setInputBuffer(input);
        if (compress) {
            c.beginStream();
        } else {
            c.endStream();
        }
        assertTrue(c.isFinished());
        return c.getOutputBuffer();
    }

    @Test
    void compressionStreamRoundTripsGzipAndLzc() throws Exception {
        byte[] gz = run("DEFLATE", TEXT, true);
        assertEquals(0x1f8b, (gz[0] & 0xff) << 8 | gz[1] & 0xff);
        assertArrayEquals(TEXT, new java.util.zip.GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
        assertArrayEquals("ab".getBytes(), run("DEFLATE", DeflateJobsTest.GZ_AB, false));
        byte[] z = run("LZCCOMPRESS", TEXT, true);
        assertEquals(0x1f9d, (z[0] & 0xff) << 8 | z[1] & 0xff);
        assertArrayEquals(TEXT, run("LZCCOMPRESS", z, false));

        Events ev = new Events();
        CompressionStream blocks = new CompressionStream(ev);
        blocks.setComment("note");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blocks.setOutputStream(out);
        blocks.setInputBuffer(TEXT, 0, 30);
        blocks.startBlock();
        blocks.setInputBuffer(TEXT, 30, TEXT.length - 30);
        blocks.startBlock();
        blocks.finishStream();
        assertEquals(TEXT.length, blocks.getTotalInput());
        assertEquals(out.size(), blocks.getTotalOutput());
        GzipInputStream back = new GzipInputStream(new ByteArrayInputStream(out.toByteArray()));
        back.readHeader("");
        assertArrayEquals(TEXT, back.readAllBytes());
        assertEquals("note", back.getComment());
        assertTrue(ev.seen.contains("end"));

        CompressionStream plain = new CompressionStream(ev);
        byte[] whole = out.toByteArray();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int i = 0; i < whole.length; i += 20) {
            plain.setInputBuffer(whole, i, Math.min(20, whole.length - i));
            plain.endBlock();
            got.writeBytes(plain.getOutputBuffer());
        }
        assertArrayEquals(TEXT, got.toByteArray());
        assertTrue(plain.isFinished());

        CompressionStream lzc = new CompressionStream();
        lzc.setCompressionMethod("LZCCOMPRESS");
        got.reset();
        for (int i = 0; i < z.length; i += 10) {
            lzc.setInputBuffer(z, i, Math.min(10, z.length - i));
            lzc.endBlock();
            got.writeBytes(lzc.getOutputBuffer());
        }
        lzc.finishStream();
        assertArrayEquals(TEXT, got.toByteArray());
    }

    @Test
    void compressionTotalOutputCountsSingleBytes() {
        CompressionStream c = new CompressionStream();
        c.setCompressionMethod("LZCCOMPRESS");
        c.setInputBuffer(TEXT);
        c.beginStream();
        assertEquals(c.getOutputBuffer().length, c.getTotalOutput());
    }

    @Test
    void compressionStreamEventsAndErrors() {
        Events ev = new Events();
        CompressionStream c = new CompressionStream(ev);
        c.setInputBuffer("not gzip".getBytes());
        assertThrows(RuntimeWrapper.class, c::endStream);
        assertEquals(List.of("begin", "error 501"), ev.seen);
        ev.skip = true;
        c.beginStream();
        assertFalse(c.isFinished());
        assertThrows(RuntimeWrapper.class, () -> c.setCompressionMethod("ZIP"));
        assertEquals("DEFLATE", c.getProperty("CompressionMethod"));
    }

    @Test
    void attachmentListWritesReadsAndExtracts(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("b.txt"), "from file");
        Events ev = new Events();
        AttachmentList list = new AttachmentList(ev);
        list.addAttachment("a.txt", new ByteArrayInputStream("hi".getBytes()));
        list.addAttachment(dir.resolve("b.txt").toString());
        assertEquals(2, list.getAttachmentCount());
        assertEquals("b.txt", list.getAttachmentName(1));
        assertEquals(9, list.getAttachmentSize(1));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        list.writeTo(zip);
        assertEquals(30 + "a.txt".length() + 2, list.getAttachmentOffset(1));

        AttachmentList back = new AttachmentList();
        back.readFrom(new ByteArrayInputStream(zip.toByteArray()));
        assertEquals(2, back.getAttachmentCount());
        assertEquals("a.txt", back.getAttachmentName(0));
        assertEquals("hi", back.getAttachmentText(0));
        assertEquals("from file", back.getAttachmentText(1));
        assertEquals("txt", back.getAttachmentExtension(1));

        list.setCompressed(true);
        list.setSourceName(dir.resolve("x.zip").toString());
        list.execute();
        AttachmentList out = new AttachmentList(ev);
        out.setSourceName(dir.resolve("x.zip").toString());
        out.setFileName(dir.resolve("out").toString());
        out.commit();
        assertEquals("hi", Files.readString(dir.resolve("out/a.txt")));
        Files.writeString(dir.resolve("out/a.txt"), "changed");
        ev.seen.clear();
        out.commit();
        assertEquals("changed", Files.readString(dir.resolve("out/a.txt")));
        assertEquals(List.of("file 0", "exists", "file 1", "exists"), ev.seen);
    }
}
