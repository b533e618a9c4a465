package DraleNix;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ScriptUtil extends StringUtil {
    /** The full path of a script file. */
    public static String resolvePath(ExecContext context, String path) {
        return new File(path).getAbsolutePath();
    }

    /** A script's name: its file name without extension. */
    public static String getScriptName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Whether a name is empty or excluded from page output (a name starting with '_'). */
    public static boolean isExcluded(String name) {
        return name == null || name.isEmpty() || name.startsWith("_");
    }

    /** A script's text: the file's, else the built-in script of that file name. */
    public static String resolveName(ApiContext context, String path, String rtk) throws FormatException {
        File f = new File(path);
        try {
            if (f.isFile()) {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
            String text = RsbScriptCatalog.getDefault().getScript(f.getName());
            if (text == null) {
                throw new FormatException("rsb:parse", "The file '" + path + "' does not exist.");
            }
            return text;
        } catch (IOException ex) {
            throw new FormatException("rsb:parse", StringUtil.describe(ex), ex);
        } catch (FormatException ex) {
            throw ex;
        } catch (ApiException ex) {
            throw new FormatException(ex.getSource(), ex.getMessage(), ex);
        }
    }
}
