package DraleNix;

/** A named session and the user it runs for. */
public class TaskSession {
    private final String name;
    private final UserInfo user;

    public TaskSession(String name, UserInfo user) {
        this.name = name;
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public UserInfo getUser() {
        return user;
    }
}
