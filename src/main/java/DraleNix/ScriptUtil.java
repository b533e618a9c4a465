package DraleNix;

public class ScriptUtil extends StringUtil {
}
