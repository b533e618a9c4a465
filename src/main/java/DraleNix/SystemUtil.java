package DraleNix;

public class SystemUtil extends StringUtil {
}
