package DraleNix;

public class ElGamalAlgorithm extends AsymmetricAlgorithm {
    public ElGamalAlgorithm() {
        components = new KeyComponent[] {new KeyComponent(384,16384,8)};
        strength = 1024;
    }

    public String getName() {
        return "ElGamal";
    }

    public String getAlgorithmId() {
        return "1.3.14.7.2.1.1";
    }
}
