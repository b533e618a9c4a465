package DraleNix;

public abstract class BaseFormatter {
}
