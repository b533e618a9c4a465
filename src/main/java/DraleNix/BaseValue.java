package DraleNix;

public abstract class BaseValue {
}
