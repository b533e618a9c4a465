package DraleNix;

/** The state of a remoting server connection: its user and current schema (null before USE). */
public class SessionInfo {
    public SchemaEntry currentSchema;
    public ServerUser user;

    public SessionInfo(ServerUser user) {
        this.user = user;
    }
}
