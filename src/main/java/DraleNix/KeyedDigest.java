package DraleNix;

public class KeyedDigest extends HashAlgorithm {
    public KeyedDigest(String algorithm, byte[] key) {
        super(algorithm, key);
    }
}
