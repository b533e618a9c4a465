package DraleNix;

import java.io.File;
import java.security.SecureRandom;
import java.util.Base64;

class ArrayUtil {
    // encoding 0: raw, 1: base64, 2: hex
    static void encode(ByteStore in, int encoding, ByteStore out) {
        byte[] b = in.getBytes();
        if (encoding == 1) b = Base64.getEncoder().encode(b);
        else if (encoding == 2) b = ByteUtil.toBytes(HexUtil.toHex(b));
        out.append(b);
    }

    static void encode(byte[] b, int len, ByteAccumulator out) {
        out.append(HexUtil.toHex(ByteUtil.copyRange(b, 0, len)));
    }

    static void decode(String hex, ByteAccumulator out) {
        out.setBytes(HexUtil.decode(hex));
    }

    static void fillRandom(ByteAccumulator out, int n) {
        byte[] b = new byte[n];
        new SecureRandom().nextBytes(b);
        out.setBytes(b);
    }

    static int toInt(byte[] b, int off, int len) {
        return (int) ByteUtil.toLong(b, off, len);
    }

    static void writeBytes(byte[] b, int len, ByteAccumulator out) {
        encode(b, len, out);
    }

    static long fileLength(String name) {
        return new File(name).length();
    }

    public static byte[] copyRange(byte[] b, int offset, int length) {
        return ByteUtil.copyRange(b, offset, length);
    }
}
