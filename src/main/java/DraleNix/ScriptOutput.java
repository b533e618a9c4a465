package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** The items a script run pushed. */
public class ScriptOutput {
    final List<OutputSink> items = new ArrayList<OutputSink>();
}
