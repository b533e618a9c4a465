package DraleNix;

/** The user a session runs for. */
public class UserInfo {
    private final String login;

    public UserInfo(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
