package DraleNix;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** A schema of the remoting server: its name, metadata and the privileges granted on it per user. */
public class SchemaEntry {
    public final String name;
    public final SchemaMetadata metadata;
    private final Map<String, EnumSet<MysqlPrivilege>> grants = new HashMap<String, EnumSet<MysqlPrivilege>>();

    public SchemaEntry(String name, SchemaMetadata metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    /** What the field list of the schema's tables is read from. */
    public SchemaMetadata getSettings() {
        return metadata;
    }

    public void grant(String user, MysqlPrivilege... privileges) {
        EnumSet<MysqlPrivilege> set = grants.computeIfAbsent(user.toLowerCase(), k -> EnumSet.noneOf(MysqlPrivilege.class));
        for (MysqlPrivilege p : privileges) {
            set.add(p);
        }
    }

    boolean hasPrivilege(String user, MysqlPrivilege privilege) {
        EnumSet<MysqlPrivilege> set = user == null ? null : grants.get(user.toLowerCase());
        return set != null && (set.contains(privilege) || set.contains(MysqlPrivilege.All_priv));
    }
}
