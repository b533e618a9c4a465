/*
 * Reads little-endian bit fields from a byte array, loading input into a bit buffer two bytes at a
 * time. readBits only peeks at the low count bits and skipBits consumes them, so tryReadBits and
 * readBitsOrThrow pair the two and return -1 without consuming when too few bits remain. setData
 * places a new chunk after any unread bytes. Both setData and readBytes keep the number of unread
 * array bytes even, moving an odd byte into the buffer.
 */
package DraleNix;

public class BitReader {

    private byte[] data;

    private int readPos = 0, limit = 0;

    private int bitBuffer = 0, bitCount = 0;

    public int readBits(int count) {
        if (bitCount < count) {
            if (readPos == limit) {
                return -1;
            } else if (readPos == limit - 1) {
                // With one byte left, a request that even that byte cannot satisfy returns -1
                // before consuming it.
                if (bitCount + 8 < count) {
                    return -1;
                }
                bitBuffer |= (data[readPos++] & 0xff) << bitCount;
                bitCount += 8;
            } else {
                bitBuffer |= ((data[readPos++] & 0xff) | ((data[readPos++] & 0xff) << 8)) << bitCount;
                bitCount += 16;
            }
        }
        // Masks without consuming, so a buffer of 0b10110110 with count 3 returns 0b110, which is
        // 6.
        return bitBuffer & ((1 << count) - 1);
    }

    public void skipBits(int count) {
        bitBuffer >>= count;
        bitCount -= count;
    }

    public int readBitsOrThrow(int count) throws CryptoException {
        int r = readBits(count);
        if (r != -1) {
            skipBits(count);
        }
        return r;
    }

    public int tryReadBits(int count) {
        int r = readBits(count);
        if (r != -1) {
            skipBits(count);
        }
        return r;
    }

    public int getBitCount() {
        return bitCount;
    }

    public int remainingBytes() {
        return limit - readPos + (bitCount >> 3);
    }

    public void alignToByte() {
        bitBuffer >>= (bitCount & 7);
        // Clears the low three bits of bitCount, so 13 becomes 8, matching the 13 & 7 = 5 bits
        // shifted out above.
        bitCount &= 0xfff8;
    }

    public boolean isExhausted() {
        return readPos == limit;
    }

    public int readBytes(byte[] buffer, int offset, int length) {
        // Get remaining complete bytes in buffer
        int bytesRead = 0;
        // Expects bitCount to be a multiple of 8, as after alignToByte; buffered bytes then come
        // out lowest first.
        while (bitCount > 0 && length > 0) {
            buffer[offset++] = (byte)bitBuffer;
            bitBuffer >>= 8;
            bitCount -= 8;
            --length;
            ++bytesRead;
        }
        if (length == 0) {
            return bytesRead;
        }
        int avail = limit - readPos;
        if (length > avail) {
            length = avail;
        }
        System.arraycopy(data, readPos, buffer, offset, length);
        readPos += length;
        // This has the same parity as the unread byte count; if odd, one byte moves into bitBuffer
        // so array reads stay in pairs.
        if (((readPos - limit) & 1) != 0) {
            bitBuffer = data[readPos++] & 0xff;
            bitCount = 8;
        }
        return bytesRead + length;
    }

    public void setData(byte[] buffer, int offset, int dataLength) throws CryptoException {
        if (readPos < limit) {
            // Unread bytes from the previous chunk go first in a new array, so no buffered input
            // is lost.
            byte[] newData = new byte[dataLength + limit - readPos];
            System.arraycopy(data, readPos, newData, 0, limit - readPos);
            System.arraycopy(buffer, offset, newData, limit - readPos, dataLength);
            offset = 0;
            dataLength = newData.length;
            buffer = newData;
        }
        int end = offset + dataLength; // exclusive
        if (offset < 0 || end > buffer.length || offset > end) {
            throw new CryptoException(
                    199,
                    "Argument out of range");
        }
        if ((dataLength & 1) != 0) {
            bitBuffer |= (buffer[offset++] & 0xff) << bitCount;
            bitCount += 8;
        }
        this.data = buffer;
        this.readPos = offset;
        this.limit = end;
    }
}
