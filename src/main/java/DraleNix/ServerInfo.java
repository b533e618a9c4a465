package DraleNix;

public class ServerInfo {
    public final int major;
    public final int minor;

    public ServerInfo(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }
}
