package DraleNix;

import java.util.zip.CRC32;

class CrcChecksum extends CRC32 {
}
