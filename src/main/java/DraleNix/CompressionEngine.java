package DraleNix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

/**
 * Compresses and decompresses gzip (DEFLATE) or Unix compress (.Z, LZC) data.
 * beginStream compresses the whole input, endStream decompresses it; startBlock
 * and endBlock do the same block by block (finishStream ends the stream; a .Z stream
 * has no end mark, so its end is only known from finishStream).
 * The input is the input stream, else the source stream, else the input buffer;
 * the output goes to the output stream, else to the output buffer.
 */
class CompressionEngine implements EngineOptions {
    boolean initializing;
    private final CompressionEventListener listener;
    private final Object parent;
    private boolean deferred;
    private String info = "";
    private int windowSize;
    private int method;
    private String encoding = "";
    private String dictionary = "";
    private String comment = "";
    private long totalInput;
    private long totalOutput;
    private byte[] outputBuffer = new byte[0];
    private byte[] inputBuffer = new byte[0];
    private InputStream inputStream;
    private InputStream sourceStream;
    private OutputStream outputStream;
    private boolean finished;
    private ByteArrayOutputStream blockOut;
    private OutputStream blockCompressor;
    private ByteArrayOutputStream blockIn;
    private long blockDone;

    CompressionEngine(CompressionEventListener listener, Object parent) {
        this.listener = listener;
        this.parent = parent;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) throws BitStreamException {
        this.info = info;
    }

    public int getWindowSize() {
        return windowSize;
    }

    @Override
    public void setWindowSize(int size) throws BitStreamException {
        windowSize = size;
    }

    public int getCompressionMethod() {
        return method;
    }

    public void setCompressionMethod(int method) throws BitStreamException {
        if (method != CompressionStream.COMPRESSION_DEFLATE && method != CompressionStream.COMPRESSION_LZC) {
            throw new BitStreamException(201, "The Enum value '" + method + "' is invalid.");
        }
        this.method = method;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) throws BitStreamException {
        this.encoding = encoding;
    }

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) throws BitStreamException {
        this.dictionary = dictionary;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) throws BitStreamException {
        this.comment = comment;
    }

    public long getTotalInput() {
        return totalInput;
    }

    public long getTotalOutput() {
        return totalOutput;
    }

    public byte[] getOutputBuffer() {
        return outputBuffer;
    }

    public void setOutputBuffer(byte[] b) throws BitStreamException {
        outputBuffer = b == null ? new byte[0] : b;
    }

    public void setInputBuffer(byte[] b) throws BitStreamException {
        inputBuffer = b == null ? new byte[0] : b;
    }

    public String getCharset() {
        return encoding == null || encoding.isEmpty() ? "UTF-8" : encoding;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getProperty(String name) throws BitStreamException {
        Map<String, Object> p = new HashMap<>();
        p.put("info", info);
        p.put("windowsize", windowSize);
        p.put("compressionmethod", method == CompressionStream.COMPRESSION_DEFLATE ? "DEFLATE" : "LZCCOMPRESS");
        p.put("encoding", encoding);
        p.put("dictionary", dictionary);
        p.put("comment", comment);
        p.put("totalinput", totalInput);
        p.put("totaloutput", totalOutput);
        Object v = p.get(name == null ? "" : name.toLowerCase());
        if (v == null) {
            throw new BitStreamException(201, "Unknown property: " + name);
        }
        return String.valueOf(v);
    }

    public void setInputStream(InputStream in) throws BitStreamException {
        inputStream = in;
    }

    public void setSourceStream(InputStream in) throws BitStreamException {
        sourceStream = in;
    }

    public void setOutputStream(OutputStream out) throws BitStreamException {
        outputStream = out;
    }

    /** Compresses the whole input. */
    public void beginStream() throws BitStreamException {
        run(true);
    }

    /** Decompresses the whole input. */
    public void endStream() throws BitStreamException {
        run(false);
    }

    private void run(boolean compress) throws BitStreamException {
        if (skipped()) {
            return;
        }
        finished = false;
        try {
            InputStream in = inputStream != null ? inputStream : sourceStream != null ? sourceStream
                : new ByteArrayInputStream(inputBuffer);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            OutputStream out = outputStream != null ? outputStream : buf;
            CountingOutput counted = new CountingOutput(out);
            if (compress) {
                OutputStream c = compressor(counted);
                totalInput += copy(in, c, null);
                c.close();
            } else {
                InputStream d = decompressor(new CountingInput(in));
                copy(d, counted, counted);
            }
            outputBuffer = buf.toByteArray();
            finished = true;
            if (listener != null) {
                listener.onCode(0);
            }
        } catch (IOException | RuntimeException e) {
            error(e);
        }
    }

    /** Compresses the input buffer as the next block of the stream. */
    public void startBlock() throws BitStreamException {
        try {
            if (blockCompressor == null) {
                blockOut = new ByteArrayOutputStream();
                blockCompressor = compressor(blockOut);
                finished = false;
            }
            blockCompressor.write(inputBuffer);
            totalInput += inputBuffer.length;
            takeBlockOutput();
        } catch (IOException e) {
            error(e);
        }
    }

    /** Decompresses the input buffer as the next block of the stream. */
    public void endBlock() throws BitStreamException {
        if (blockIn == null) {
            blockIn = new ByteArrayOutputStream();
            blockDone = 0;
            finished = false;
        }
        blockIn.write(inputBuffer, 0, inputBuffer.length);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        InputStream counter = new ByteArrayInputStream(blockIn.toByteArray());
        try (InputStream d = decompressor(counter)) {
            d.transferTo(plain);
            finished = method == CompressionStream.COMPRESSION_DEFLATE;
        } catch (EOFException e) {
            // the rest of the stream comes with the next block
        } catch (IOException | RuntimeException e) {
            if (!(e.getCause() instanceof EOFException)) {
                error(e);
                return;
            }
        }
        byte[] all = plain.toByteArray();
        byte[] fresh = new byte[(int) Math.max(0, all.length - blockDone)];
        System.arraycopy(all, all.length - fresh.length, fresh, 0, fresh.length);
        blockDone = all.length;
        totalInput += inputBuffer.length;
        emit(fresh);
        if (finished) {
            blockIn = null;
        }
    }

    public void flushStream() throws BitStreamException {
        try {
            if (blockCompressor != null) {
                blockCompressor.flush();
                takeBlockOutput();
            } else if (outputStream != null) {
                outputStream.flush();
            }
        } catch (IOException e) {
            error(e);
        }
    }

    /** Ends the stream begun by startBlock. */
    public void finishStream() throws BitStreamException {
        try {
            if (blockCompressor != null) {
                blockCompressor.close();
                takeBlockOutput();
                blockCompressor = null;
            }
            blockIn = null;
            finished = true;
            if (listener != null) {
                listener.onCode(0);
            }
        } catch (IOException e) {
            error(e);
        }
    }

    public void resetStream() throws BitStreamException {
        blockCompressor = null;
        blockOut = null;
        blockIn = null;
        totalInput = 0;
        totalOutput = 0;
        inputBuffer = new byte[0];
        outputBuffer = new byte[0];
        finished = false;
    }

    public void closeStream() throws BitStreamException {
        try {
            for (java.io.Closeable c : new java.io.Closeable[] {inputStream, sourceStream, outputStream}) {
                if (c != null) {
                    c.close();
                }
            }
        } catch (IOException e) {
            error(e);
        }
        inputStream = sourceStream = null;
        outputStream = null;
    }

    private void takeBlockOutput() throws IOException {
        byte[] b = blockOut.toByteArray();
        blockOut.reset();
        emit(b);
    }

    private void emit(byte[] b) throws BitStreamException {
        try {
            if (outputStream != null) {
                outputStream.write(b);
            }
        } catch (IOException e) {
            error(e);
        }
        outputBuffer = b;
        totalOutput += b.length;
        if (listener != null && b.length > 0) {
            listener.onData(b, "", totalOutput, 100);
        }
    }

    private boolean skipped() {
        boolean[] skip = {false};
        if (listener != null) {
            listener.onFlag(0, skip);
        }
        return skip[0];
    }

    private void error(Exception e) throws BitStreamException {
        String msg = e.getMessage() == null ? e.toString() : e.getMessage();
        boolean[] handled = {false};
        if (listener != null) {
            listener.onError(msg, 501, 0, "", handled);
        }
        if (!handled[0]) {
            throw e instanceof BitStreamException ? (BitStreamException) e : (BitStreamException) new BitStreamException(501, msg).initCause(e);
        }
    }

    private long copy(InputStream in, OutputStream out, CountingOutput progress) throws IOException {
        byte[] b = new byte[65536];
        long total = 0;
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
            total += n;
            if (progress != null && listener != null) {
                listener.onData(java.util.Arrays.copyOf(b, n), "", totalOutput + total, 0);
            }
        }
        return total;
    }

    private OutputStream compressor(OutputStream out) throws IOException {
        return method == CompressionStream.COMPRESSION_DEFLATE ? new GzipOutput(out, comment, getCharset()) : new LzcOutput(out);
    }

    private InputStream decompressor(InputStream in) throws IOException {
        if (method == CompressionStream.COMPRESSION_LZC) {
            return new ZCompressorInputStream(in);
        }
        GzipInputStream gz = new GzipInputStream(in);
        gz.readHeader(getCharset());
        if (!gz.getComment().isEmpty()) {
            comment = gz.getComment();
        }
        return gz;
    }

    private class CountingOutput extends java.io.FilterOutputStream {
        CountingOutput(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            totalOutput++;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            totalOutput += len;
        }
    }

    private class CountingInput extends java.io.FilterInputStream {
        CountingInput(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int c = in.read();
            totalInput += c < 0 ? 0 : 1;
            return c;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            totalInput += Math.max(n, 0);
            return n;
        }
    }

    /** gzip member (RFC 1952) with an optional comment. */
    private static class GzipOutput extends DeflaterOutputStream {
        private final CRC32 crc = new CRC32();
        private long size;

        GzipOutput(OutputStream out, String comment, String charset) throws IOException {
            super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), 8192, true);
            boolean hasComment = comment != null && !comment.isEmpty();
            out.write(new byte[] {0x1f, (byte) 0x8b, 8, (byte) (hasComment ? 0x10 : 0), 0, 0, 0, 0, 0, (byte) 255});
            if (hasComment) {
                out.write(comment.getBytes(java.nio.charset.Charset.forName(charset)));
                out.write(0);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            super.write(b, off, len);
            crc.update(b, off, len);
            size += len;
        }

        @Override
        public void finish() throws IOException {
            if (!def.finished()) {
                super.finish();
                long c = crc.getValue();
                out.write(new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24),
                    (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)});
                def.end();
            }
        }
    }

    /** Unix compress (.Z): LZW, 9 to 16 bit codes, block mode. */
    private static class LzcOutput extends OutputStream {
        private static final int MAX_BITS = 16;
        private final OutputStream out;
        private final Map<Integer, Integer> table = new HashMap<>();
        private int freeEnt = 257;
        private int nBits = 9;
        private int ent = -1;
        private long bitBuf;
        private int bitCount;
        private int groupBits;
        private boolean closed;

        LzcOutput(OutputStream out) throws IOException {
            this.out = out;
            out.write(new byte[] {0x1f, (byte) 0x9d, (byte) (0x80 | MAX_BITS)});
        }

        @Override
        public void write(int b) throws IOException {
            int c = b & 0xff;
            if (ent < 0) {
                ent = c;
                return;
            }
            Integer next = table.get(ent << 8 | c);
            if (next != null) {
                ent = next;
                return;
            }
            output(ent);
            if (freeEnt < 1 << MAX_BITS) {
                table.put(ent << 8 | c, freeEnt++);
            }
            ent = c;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }

        private void output(int code) throws IOException {
            bits(code, nBits);
            groupBits += nBits;
            if (nBits < MAX_BITS && freeEnt > (1 << nBits) - 1) {
                int pad = (nBits * 8 - groupBits % (nBits * 8)) % (nBits * 8);
                bits(0, pad);
                groupBits = 0;
                nBits++;
            }
        }

        private void bits(int value, int n) throws IOException {
            while (n > 0) {
                int k = Math.min(n, 16);
                bitBuf |= (long) (value & ((1 << k) - 1)) << bitCount;
                bitCount += k;
                value >>>= k;
                n -= k;
                while (bitCount >= 8) {
                    out.write((int) bitBuf & 0xff);
                    bitBuf >>>= 8;
                    bitCount -= 8;
                }
            }
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                if (ent >= 0) {
                    output(ent);
                }
                if (bitCount > 0) {
                    out.write((int) bitBuf & 0xff);
                }
                out.flush();
            }
        }
    }
}
