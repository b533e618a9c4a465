package DraleNix;

public abstract class RandomNumberGenerator {
}
