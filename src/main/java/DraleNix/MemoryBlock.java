package DraleNix;

import java.util.Arrays;

/** Growable memory addressed in bytes, read and written in 4-byte big-endian cells. */
class MemoryBlock {
    private byte[] bytes = new byte[64];

    public long readLong(int address) {
        if (address + 4 > bytes.length) return 0;
        long v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | (bytes[address + i] & 0xff);
        return v;
    }

    public void writeLong(int address, long value) {
        if (address + 4 > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, address + 4));
        for (int i = 3; i >= 0; i--, value >>= 8) bytes[address + i] = (byte) value;
    }
}
