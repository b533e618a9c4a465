package DraleNix;

public interface FormatterPlugin extends Formatter {
}
