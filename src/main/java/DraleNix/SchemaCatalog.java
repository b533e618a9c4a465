package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** The schemas a remoting server offers. */
public class SchemaCatalog {
    public final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();

    public SchemaEntry findSchema(String name) {
        for (SchemaEntry s : schemas) {
            if (s.name.equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }
}
