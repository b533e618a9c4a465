package DraleNix;

public class Channel {
    private enum State { STANDBY, ACTIVE, FAILED }

    private final String name;
    private State state = State.STANDBY;

    public Channel(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isUsable() { return state != State.FAILED; }
    public boolean isActive() { return state == State.ACTIVE; }
    public void markFailed() { state = State.FAILED; }
    public void markActive() { state = State.ACTIVE; }
    void markStandby() { state = State.STANDBY; }
}
