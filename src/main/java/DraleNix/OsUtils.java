package DraleNix;

public class OsUtils extends StringUtil {
}
