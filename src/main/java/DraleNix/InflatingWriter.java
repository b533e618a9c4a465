/*
 * Turns compressed input into decoded content for a WriteHandler. decompress lets the LineReader
 * substitute its own buffer and flag base64, base64-decodes when enabled, and prepends bytes the
 * previous call left unconsumed. It then hands everything to an InflateDecoder that has this
 * writer as its ByteSink. Bytes passed to write are gathered in a 64 KiB buffer and flushed
 * through a ChunkDecoder to the handler. finish must follow the last decompress call so that it
 * can flush the remainder and check that the stream ended.
 */
package DraleNix;

class InflatingWriter implements ByteSink
{

    InflatingWriter(WriteHandler handler, String headers, boolean dynamiccontent)
    {
        target = null;
        inflater = null;
        pending = new byte[0];
        count = 0;
        buffer = new byte[65536];
        decoder = new ChunkDecoder();
        base64 = null;
        lineReader = new LineReader();
        dynamicContent = false;
        target = handler;
        dynamicContent = dynamiccontent;
        inflater = new InflateDecoder(this);
        // Base64 is enabled up front when the headers name that transfer encoding, matched
        // case-insensitively; decompress can still enable it later.
        if(headers.toLowerCase().contains("content-transfer-encoding: base64"))
            base64 = new Base64Decoder();
    }

    public int decompress(byte data[], int offset, int length)
    {
        int used;
        try
        {
            if(lineReader.scan(data, offset, length))
            {
                data = lineReader.getBuffer();
                offset = lineReader.getOffset();
                length = lineReader.getLength();
                // When the scan yields no bytes, nothing is decoded and pending is left as it was.
                if(length == 0)
                    return 0;
                if(base64 == null && lineReader.isBase64())
                    base64 = new Base64Decoder();
            }
            if(base64 != null)
            {
                data = base64.decode(data, offset, length);
                offset = 0;
                length = data.length;
            }
            // unconsumed bytes of the previous call come first
            byte combined[] = new byte[pending.length + length];
            System.arraycopy(pending, 0, combined, 0, pending.length);
            System.arraycopy(data, offset, combined, pending.length, length);
            // used counts the bytes the inflater consumed from the combined array, and the rest is
            // kept for the next call. For example, 3 pending plus 10 new bytes with used 11 leaves
            // 2 pending.
            used = inflater.decode(combined, 0);
            pending = new byte[combined.length - used];
            System.arraycopy(combined, used, pending, 0, combined.length - used);
        }
        catch(Exception exception)
        {
            // Code 447 from the bit stream is kept as missing data; every other failure becomes
            // code 501.
            if((exception instanceof BitStreamException) && ((BitStreamException)exception).getCode() == 447)
                throw new DecompressionException(exception, 447, "Missing data.");
            else
                throw new DecompressionException(exception, 501, "Decompression failed.");
        }
        return used;
    }

    public long size()
    {
        return total;
    }

    @Override
    public void write(byte data[], int offset, int length)
    {
        total += length;
        // Once the buffer would fill, the buffered and new bytes are merged and flushed together.
        // For example, 65000 buffered plus 600 new sends one 65600-byte chunk and empties the
        // buffer.
        if(count + length >= buffer.length)
        {
            byte chunk[] = new byte[count + length];
            System.arraycopy(buffer, 0, chunk, 0, count);
            System.arraycopy(data, offset, chunk, count, length);
            writeChunk(chunk, 0, chunk.length, false);
            count = 0;
        } else
        {
            System.arraycopy(data, offset, buffer, count, length);
            count += length;
        }
    }

    private void writeChunk(byte data[], int offset, int length, boolean last)
    {
        decoder.feed(data, offset, length);
        byte output[] = new byte[65536];
        int n;
        // Drains until the decoder returns nothing, and every piece carries the same last flag.
        for(n = 0; (n = decoder.drain(output, 0, output.length)) > 0;)
            if(dynamicContent)
                target.writeDynamic(output, 0, n, last);
            else
                target.writeContent(output, 0, n, last);

    }

    public void finish()
    {
        byte remaining[];
        if((remaining = lineReader.takeRemaining()) != null)
            decompress(remaining, 0, remaining.length);
        // Only this flush passes last as true, so if the buffer is empty at this point the handler
        // never sees a last piece.
        if(count > 0)
            writeChunk(buffer, 0, count, true);
        if(!inflater.finished)
            throw new DecompressionException(447, "No more data.");
        decoder.finish();
    }

    private WriteHandler target;
    private InflateDecoder inflater;
    private byte pending[];
    private int count;
    private byte buffer[];
    private ChunkDecoder decoder;
    private Base64Decoder base64;
    private LineReader lineReader;
    private boolean dynamicContent;
    private long total;
}
