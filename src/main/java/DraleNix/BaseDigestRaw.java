package DraleNix;

public class BaseDigestRaw extends HashAlgorithm {
    public BaseDigestRaw(String algorithm, byte[] key) {
        super(algorithm, key);
    }
}
