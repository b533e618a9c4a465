package DraleNix;

public class Digest extends HashAlgorithm {
    public Digest(String algorithm) {
        super(algorithm, null);
    }
}
