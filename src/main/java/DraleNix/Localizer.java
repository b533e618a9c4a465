package DraleNix;

public class Localizer extends MessageFormatter {
}
