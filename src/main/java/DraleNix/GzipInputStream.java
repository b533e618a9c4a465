package DraleNix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads streams in the GZIP format. The underlying stream is wrapped in a
 * PushbackInputStream so that bytes read ahead can be returned to it.
 */

public class GzipInputStream extends DecoderInputStream
{
    /**
     * GZIP trailer: 4-byte CRC-32 followed by 4-byte input size.
     */
    private static int trailerSize = 8;
    private String fileName = "";
    private String comment = "";
    private int modificationSeconds = 0;
    /**
     * Stays -1 until readTrailerCrc reads a value.
     */
    private long trailerCrc = -1;

    /**
     * The caller's original stream; readTrailerCrc works on it directly rather than on the
     * pushback wrapper.
     */
    private InputStream stream = null;

    // Default buffer size
    private static final int BUFFER_SIZE = 4096;

    private long pendingSkip = 0;

    /**
     * Returns the file name in the compressed file.
     *
     * @return The name of the file contained within this gzip file.
     */
    String getFileName()
    {
        return fileName;
    }

    /**
     * Returns the comment in the compressed file.
     *
     * @return The comment on the file in this gzip file.
     */
    String getComment()
    {
        return comment;
    }

    /**
     * The time the file was last modified according to the timestamp in
     * the file.
     *
     * @return The file's last update time.
     */
    long getModificationTime()
    {
        // The header stores seconds; the cast to long comes before the multiply so large values do
        // not overflow int, e.g. 2000000000 s gives 2000000000000 ms.
        return (long) modificationSeconds * 1000L;
    }

    private static PushbackInputStream toPushbackStream(InputStream stream, int size)
    {
        PushbackInputStream result = null;
        // An existing PushbackInputStream is reused so unread bytes return to the same buffer; its
        // own pushback size then applies, not BUFFER_SIZE.
        if (stream instanceof PushbackInputStream)
        {
            result = (PushbackInputStream) stream;
        }
        else
        {
            result = new PushbackInputStream(stream, size);
        }
        return result;
    }

    /**
     * Constructs the GzipInputStream object.
     *
     * @param input The compressed GZIP file.
     */
    public GzipInputStream(InputStream input) throws IOException
    {
        // The pushback buffer must hold every byte unreadTrailer returns; unread beyond its size
        // throws IOException.
        super(toPushbackStream(input, BUFFER_SIZE),
              new DecoderBase(),
              BUFFER_SIZE);

         stream = input;
         // The input is closed together with this stream.
         setCloseInput(true);
    }

    private String readZeroTerminated(String encoding) throws IOException
    {
        // Collect the raw bytes; they are decoded with the requested encoding afterwards.
        ByteList bytes = new ByteList();

        int limit = 500; // Max size for name fields
        int nextByte = 0;
        int count = 0;

        // Stops at the zero terminator or at end of stream (-1); count goes one past limit when a
        // field is longer than 500 bytes.
        while ((nextByte = this.input.read()) > 0 && (++count <= limit))
        {
            bytes.add((byte) (nextByte & 0x00FF));
        }

        // Update reader position
        position += (count + ((nextByte > 0) ? 0 : 1));

        // The field must be zero-terminated and within the limit
        if (nextByte == -1 || count > limit)
        {
            // Fields without a terminator or over 500 bytes are rejected; the comment field reuses
            // this message.
            throw new DecodeException(102, "File name unreadable.");
        }
        else
        {
            // A blank encoding falls back to the default decoding.
            if (StringUtil.isBlank(encoding) == true)
            {
                return StringUtil.decodeDefault(bytes.toArray());
            }
            else
            {
               return StringUtil.decode(bytes.toArray(), encoding);
            }
        }
    }

    /**
     * Returns whether or not the stream has available input.
     *
     * @return Whether or not there is more data available.
     */
    public boolean hasAvailable()
    {
        boolean result = false;

        try
        {
            // available() reports only what can be read without blocking, so false does not prove
            // end of stream.
            result = (input.available() > 0);
        }
        catch (IOException e)
        {
            // Nothing available.
            result = false;
        }

        return result;
    }

    /**
     * Skips the pending number of bytes on the input.
     */
    private void skipPending() throws IOException
    {
        input.skip(pendingSkip);
    }

    /**
     * The value read from the end of the stream by readTrailerCrc.
     *
     * @return The stored crc
     */
    long getTrailerCrc()
    {
        return trailerCrc;
    }

    /**
     * Reads the trailer's CRC-32 (before the last four bytes) and then returns the
     * stream to its original position, by reset if marks are supported or by
     * skipping back otherwise. Errors are ignored.
     */
    public void readTrailerCrc()
    {
        try
        {
            if (stream.markSupported())
            {
                // The read limit covers every byte still available plus one, so reset stays valid
                // after skipping to the trailer.
                stream.mark(stream.available() + 1);
            }

            // Distance to the trailer from the current position, e.g. 100 bytes available gives
            // 92.
            long trailerOffset = stream.available() - 8;
            long actual = stream.skip(trailerOffset);
            if (Math.abs(actual) == trailerOffset) // trailer position fetched
            {
                byte[] trail = new byte[4];
                new DataInputStream(stream).readFully(trail, 0, 4);
                // Masked so the unsigned 32-bit CRC stays positive in a long.
                trailerCrc = ((long) getInt(trail, 0, 4)) & 0x0000ffffffffL;

                if (stream.markSupported())
                {
                    // return to the original position.
                    stream.reset();
                }
                else
                {
                    stream.skip(-actual - 4);
                }
            }
            else
            {
                if (stream.markSupported())
                {
                    // return to the original position.
                    stream.reset();
                }
                else
                {
                    stream.skip(-actual);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are ignored.
        }
    }

    /**
     * Reads in the file header as supported in the GZIP
     * specification.
     */
    public void readHeader(String encoding) throws IOException
    {
        // Read the magic number
        int magic = this.input.read();
        // 0x1f 0x8b are the GZIP magic bytes.
        if (magic != 0x1f)
        {
            throw new DecodeException(102, "The GZIP header is invalid.");
        }

        magic = this.input.read();
        if (magic != 0x8b)
        {
            throw new DecodeException(102, "The GZIP header is invalid.");
        }

        // Check if the input is compressed with Deflate
        // Unknown "CM" values cause an exception.
        int cm = this.input.read();
        // CM 8 is Deflate, the only method accepted.
        if (cm != 8)
        {
            throw new DecodeException(102, "The GZIP header is invalid.");
        }

        // Determine optional fields
        int flag = this.input.read();

        // Check upper bits that aren't used
        if ((flag & 0x00E0) != 0)
        {
            // FLG bits 5 to 7 are reserved and must be zero.
            throw new DecodeException(102, "The GZIP header is invalid.");
        }

        // 4 bytes have been read at this point
        position += 4;

        // MTIME, in seconds; the raw reads above do not move position, hence the manual += 4.
        modificationSeconds = readInt();

        readByte(); // extra flags

        readByte(); // OS type

        // Read the optional extra fields
        if ((flag & 0x0004) != 0)
        {
            // The length of the extra field is stored LSB first
            int lowByte = this.input.read();
            // Raw reads bypass position tracking, so it is advanced by hand.
            ++position;

            if (lowByte == -1)
            {
                throw new DecodeException(102, "The GZIP header is invalid.");
            }

            byte b1 = (byte) (lowByte & 0xFF);

            int highByte = this.input.read();
            ++position;

            if (highByte == -1)
            {
                throw new DecodeException(102, "The GZIP header is invalid.");
            }

            byte b2 = (byte) (highByte & 0xFF);

            // XLEN is little-endian: bytes 0x10 0x02 give 0x0210 = 528 bytes to skip, at most
            // 65535.
            byte[] extra = new byte[(b1 & 0xFF) + ((b2 & 0xFF) << 8)];
            for (int counter = 0; counter < extra.length; ++counter)
            {
                // The data is thrown away
                readByte();
            }
        }

        if ((flag & 0x0008) != 0)
        {
            // FNAME is read before FCOMMENT, matching their order in the header; swapping them
            // misparses it.
            fileName = readZeroTerminated(encoding);
        }

        if ((flag & 0x0010) != 0)
        {
            comment = readZeroTerminated(encoding);
        }

        // Skip the CRC16 of the header
        if ((flag & 0x0002) != 0)
        {
            // The header CRC16 is skipped, not checked.
            readByte();
            readByte();
        }

        // Start a new CRC
        crc = new CrcChecksum();
    }

    /**
     * Pushes the bytes buffered by the decoder back into the input.
     */
    public void unreadTrailer() throws IOException
    {
        // Bytes the decoder read past the compressed data belong to the trailer; pushing them back
        // and lowering position lets readTrailer read them again.
        byte[] wrongBytes = decoder.getPending();
        ((PushbackInputStream) input).unread(wrongBytes, 0, wrongBytes.length);
        position -= wrongBytes.length;
        // A new decoder drops the pending bytes so they are not handed back twice.
        decoder = new DecoderBase();
    }

    /**
     * Reads the trailer and checks the CRC32.
     */
    @Override
    protected void readTrailer() throws IOException
    {
        // Only the first 4 bytes, the CRC-32, are compared; the size field is read and ignored.
        byte[] trailer = readBytes(trailerSize);

        // Compare the CRC-32 from the trailer with the computed one
        long expectedCrc = ((long) getInt(trailer, 0, 4)) & 0x0000ffffffffL;

        if (expectedCrc != crc.getValue())
        {
            throw new DecodeException(127, "The CRC-32 checksum is incorrect.");
        }
    }

    /**
     * Closes the stream.
     *
     * @throws java.io.IOException
     */
    @Override
    public void close() throws IOException
    {
        if (closed != true)
        {
            // A storedCrc of 0 means no check. A mismatch throws before the input is closed and
            // before closed is set.
            if (storedCrc != 0 && crc != null && storedCrc != crc.getValue())
            {
                throw new DecodeException(127, "The CRC checksum is incorrect.");
            }

            // Close the underlying stream if it is owned
            if (closeInput)
            {
                input.close();
            }

            // Set last, so later close() calls do nothing.
            closed = true;
        }
    }
}
