/*
 * Encodes text supplied in pieces into a charset and hands the bytes to a ByteSink as they are
 * produced. Each write copies characters into a 2048-char staging buffer, encodes what it can
 * through a fixed-size byte buffer, and compacts whatever the encoder left unconsumed so it is
 * retried with the next chunk. Malformed and unmappable input is replaced rather than rejected.
 * finish or close must be called to emit the encoder's end-of-input output; finish then resets all
 * state so the object can be reused.
 */
package DraleNix;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class StreamingEncoder
{
    private ByteSink sink;
    private CharsetEncoder encoder;
    private ByteBuffer byteBuffer;
    private CharBuffer charBuffer;
    private CharBuffer emptyBuffer;
    
    /**
     * Uses a 4096-byte output buffer.
     */
    public StreamingEncoder(final String charsetName, final ByteSink sink) {
        this(4096, charsetName, sink);
    }
    
    /**
     * Encodes as UTF-8.
     */
    public StreamingEncoder(final int capacity, final ByteSink sink) {
        this(capacity, "utf-8", sink);
    }
    
    /**
     * An unknown or malformed charset name makes Charset.forName throw.
     */
    public StreamingEncoder(final int capacity, final String charsetName, final ByteSink sink) {
        this(capacity, Charset.forName(charsetName), sink);
    }
    
    /**
     * capacity sets how many bytes one encode pass can produce before they are passed to the sink.
     */
    public StreamingEncoder(final int capacity, final Charset charset, final ByteSink sink) {
        this.byteBuffer = ByteBuffer.allocate(capacity);
        (this.encoder = charset.newEncoder()).onMalformedInput(CodingErrorAction.REPLACE);
        this.encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.encoder.reset();
        this.charBuffer = CharBuffer.allocate(2048);
        this.emptyBuffer = CharBuffer.allocate(0);
        this.sink = sink;
    }
    
    /**
     * Feeds the string in chunks no larger than the staging buffer's free space; a 5000-char
     * string into an empty buffer goes through as 2048, 2048 and 904 characters when each chunk is
     * consumed fully.
     */
    public void write(final String s) throws Exception {
        int n = 0;
        while (n < s.length()) {
            final int min = Math.min(s.length() - n, this.charBuffer.remaining());
            // This put takes start and end indexes, while the char[] overload takes an offset and
            // a count.
            this.charBuffer.put(s, n, n + min);
            n += min;
            this.charBuffer.flip();
            this.encode(this.charBuffer, false);
            this.charBuffer.compact();
        }
    }
    
    public void write(final char[] array, final int offset, final int length) throws Exception {
        int done = 0;
        while (done < length) {
            final int min = Math.min(length - done, this.charBuffer.remaining());
            this.charBuffer.put(array, offset + done, min);
            done += min;
            this.charBuffer.flip();
            this.encode(this.charBuffer, false);
            this.charBuffer.compact();
        }
    }
    
    public void write(final StringBuilder sb) throws Exception {
        int n = 0;
        while (n < sb.length()) {
            final int min = Math.min(sb.length() - n, this.charBuffer.remaining());
            this.charBuffer.append(sb, n, n + min);
            n += min;
            this.charBuffer.flip();
            this.encode(this.charBuffer, false);
            this.charBuffer.compact();
        }
    }
    
    /**
     * Clears the output, signals end of input with an empty buffer, then flushes the encoder's own
     * trailing bytes, throwing if that flush reports an error.
     */
    public void finish() throws Exception {
        this.byteBuffer.clear();
        this.encode(this.emptyBuffer, true);
        final CoderResult flush = this.encoder.flush(this.byteBuffer);
        if (flush.isError()) {
            flush.throwException();
        }
        this.flushBytes();
        // Resetting lets the same instance start a new stream.
        this.reset();
    }
    
    public void reset() {
        this.encoder.reset();
        this.charBuffer.clear();
        this.byteBuffer.clear();
    }
    
    public void close() throws Exception {
        this.finish();
        this.encoder.reset();
    }
    
    /**
     * Repeats while the encoder reports overflow, meaning the byte buffer filled before the input
     * was consumed; each pass sends its bytes to the sink before the next. Underflow ends the
     * loop, leaving any unconsumed characters in charBuffer for compact to keep.
     */
    private void encode(final CharBuffer charBuffer, final boolean endOfInput) throws Exception {
        CoderResult coderResult;
        do {
            this.byteBuffer.clear();
            coderResult = this.encoder.encode(charBuffer, this.byteBuffer, endOfInput);
            if (coderResult.isError()) {
                coderResult.throwException();
            }
            this.flushBytes();
        } while (!coderResult.isUnderflow());
    }
    
    /**
     * Switches the buffer to read mode; the bytes start at the array offset because the buffer was
     * cleared before encoding, and with no sink they are discarded.
     */
    private void flushBytes() throws Exception {
        this.byteBuffer.flip();
        if (this.sink != null && this.byteBuffer.remaining() > 0) {
            this.sink.write(this.byteBuffer.array(), this.byteBuffer.arrayOffset(), this.byteBuffer.remaining());
        }
        this.byteBuffer.clear();
    }
}
