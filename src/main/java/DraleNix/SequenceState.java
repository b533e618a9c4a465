package DraleNix;

import java.util.zip.CRC32;

/** The running state of an entry being written: CRC-32 and sizes. */
class SequenceState {
    final CRC32 crc = new CRC32();
    long size;
    long compressedSize;
}
