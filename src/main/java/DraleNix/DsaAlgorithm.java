package DraleNix;

public class DsaAlgorithm extends AsymmetricAlgorithm {
    public DsaAlgorithm() {
        components = new KeyComponent[] {new KeyComponent(512,1024,64)};
        strength = 1024;
    }

    public String getName() {
        return "DSA";
    }

    public String getAlgorithmId() {
        return "1.2.840.10040.4.1";
    }
}
