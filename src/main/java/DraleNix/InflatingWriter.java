package DraleNix;

class InflatingWriter implements ByteSink
{

    InflatingWriter(WriteHandler whandler, String headers, boolean dynamiccontent)
    {
        source = null;
        inflater = null;
        pending = new byte[0];
        Count = 0;
        buffer = new byte[65536];
        decoder = new ChunkDecoder();
        base64 = null;
        lineReader = new LineReader();
        dynamicContent = false;
        source = whandler;
        dynamicContent = dynamiccontent;
        inflater = new InflateDecoder(this);
        if(headers.toLowerCase().contains("content-transfer-encoding: base64"))
            base64 = new Base64Decoder();
    }

    public int decompress(byte data[], int i, int j)
    {
        int k;
        try
        {
            if(lineReader.scan(data, i, j))
            {
                data = lineReader.getBuffer();
                i = lineReader.getOffset();
                j = lineReader.getLength();
                if(j == 0)
                    return 0;
                if(base64 == null && lineReader.isBase64())
                    base64 = new Base64Decoder();
            }
            if(base64 != null)
            {
                data = base64.decode(data, i, j);
                i = 0;
                j = data.length;
            }
            // unconsumed bytes of the previous call come first
            byte combined[] = new byte[pending.length + j];
            System.arraycopy(pending, 0, combined, 0, pending.length);
            System.arraycopy(data, i, combined, pending.length, j);
            k = inflater.decode(combined, 0);
            pending = new byte[combined.length - k];
            System.arraycopy(combined, k, pending, 0, combined.length - k);
        }
        catch(Exception exception)
        {
            if((exception instanceof BitStreamException) && ((BitStreamException)exception).getCode() == 447)
                throw new DecompressionException(exception, 447, "Missing data.");
            else
                throw new DecompressionException(exception, 501, "Decompression failed.");
        }
        return k;
    }

    public long size()
    {
        return total;
    }

    @Override
    public void write(byte data[], int i, int j)
    {
        total += j;
        if(Count + j >= buffer.length)
        {
            byte chunk[] = new byte[Count + j];
            System.arraycopy(buffer, 0, chunk, 0, Count);
            System.arraycopy(data, i, chunk, Count, j);
            writeChunk(chunk, 0, chunk.length, false);
            Count = 0;
        } else
        {
            System.arraycopy(data, i, buffer, Count, j);
            Count += j;
        }
    }

    private void writeChunk(byte data[], int i, int j, boolean flag)
    {
        decoder.feed(data, i, j);
        byte output[] = new byte[65536];
        int k;
        for(k = 0; (k = decoder.drain(output, 0, output.length)) > 0;)
            if(dynamicContent)
                source.writeDynamic(output, 0, k, flag);
            else
                source.writeContent(output, 0, k, flag);

    }

    public void finish()
    {
        byte remaining[];
        if((remaining = lineReader.takeRemaining()) != null)
            decompress(remaining, 0, remaining.length);
        if(Count > 0)
            writeChunk(buffer, 0, Count, true);
        if(!inflater.finished)
            throw new DecompressionException(447, "No more data.");
        decoder.finish();
    }

    private WriteHandler source;
    private InflateDecoder inflater;
    private byte pending[];
    private int Count;
    private byte buffer[];
    private ChunkDecoder decoder;
    private Base64Decoder base64;
    private LineReader lineReader;
    private boolean dynamicContent;
    private long total;
}
