package DraleNix;

public class KeyedHashAlgorithm extends HashAlgorithm {
    public KeyedHashAlgorithm(String algorithm, byte[] key) {
        super(algorithm, key);
    }
}
