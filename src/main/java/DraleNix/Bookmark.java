package DraleNix;

public class Bookmark extends ParameterList {
}
