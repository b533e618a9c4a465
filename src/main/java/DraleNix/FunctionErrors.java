package DraleNix;

public class FunctionErrors extends FormatterErrors {
}
