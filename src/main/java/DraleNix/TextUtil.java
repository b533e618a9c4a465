package DraleNix;

public class TextUtil extends StringUtil {
}
