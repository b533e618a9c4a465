package DraleNix;

public class RsaAlgorithm extends AsymmetricAlgorithm {
    public RsaAlgorithm() {
        components = new KeyComponent[] {new KeyComponent(384,16384,8)};
        strength = 1024;
    }

    public String getName() {
        return "RSA";
    }

    public String getAlgorithmId() {
        return "1.2.840.113549.1.1.1";
    }
}
