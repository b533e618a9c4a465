package DraleNix;

/** A unit of work run in a session for a user. */
public abstract class BaseTask {
    protected TaskSession session;
    protected UserInfo user;

    public TaskSession getSession() {
        return session;
    }
}
