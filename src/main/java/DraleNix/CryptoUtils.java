package DraleNix;

class CryptoUtils {
    static byte[] getMac(HmacEngine engine) {
        return engine.getHash();
    }

    static boolean isValidStrength(KeyComponent[] sizes, int size) {
        for (KeyComponent k : sizes) {
            for (int s = k.min; s <= k.max; s += k.skip) {
                if (s == size) return true;
                if (k.skip == 0) break;
            }
        }
        return false;
    }

    static void invalidStrength(KeyComponent[] sizes) {
        throw new CryptoException(104, "Specified key is not a valid size for this algorithm.");
    }
}
