package DraleNix;

/** A signed-in user of the remoting server: 'name'@'host'. */
public class ServerUser {
    private final String name;
    private final String host;

    public ServerUser(String name, String host) {
        this.name = name;
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }
}
