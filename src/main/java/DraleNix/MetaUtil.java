package DraleNix;

public class MetaUtil extends StringUtil {
}
