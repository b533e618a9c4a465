package DraleNix;

/** A command as the access check sees it: its text and the privilege it needs. */
public class CommandInfo {
    private final String name;
    private final CommandType type;

    public CommandInfo(String name, CommandType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public MysqlPrivilege getPrivilege() {
        return type.privilege;
    }
}
