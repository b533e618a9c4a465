package DraleNix;

class HashUtil {
    static String digest(String algorithm, byte[] data) {
        return toHex(new HashAlgorithm(algorithm, null).computeHash(data));
    }

    static String toHex(byte[] b) {
        return HexUtil.toHex(b);
    }

    static byte[] digest(DigestSource source) {
        return new HashAlgorithm("SHA1", null).computeHash(source.data);
    }
}
