package DraleNix;

public abstract class SymmetricAlgorithm {
}
