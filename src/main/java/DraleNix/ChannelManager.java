package DraleNix;

import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The channels of a cluster: which one is current, and the failover from a failed one to the next usable one. */
public class ChannelManager {
    private final Channel[] channels;
    private final List<Object> attached = new ArrayList<Object>();
    private Channel current;

    public ChannelManager(Channel... channels) {
        this.channels = channels;
        this.current = channels[0];
    }

    public void attach(Object target) {
        attached.add(target);
    }

    public void begin() {
        for (Channel c : channels) {
            if (c.isUsable()) {
                current = c;
                return;
            }
        }
    }

    public void end() {
        current.markActive();
    }

    public Exception translate(Exception ex) {
        for (Throwable t = ex; t != null; t = t.getCause()) {
            if (t instanceof SocketException
                    || (t instanceof SQLException && ((SQLException) t).getSQLState() != null
                            && ((SQLException) t).getSQLState().startsWith("08"))) {
                return ex;
            }
        }
        return null;
    }

    public void handleFailure(Exception ex, String method) throws Exception {
        current.markFailed();
        for (Channel c : channels) {
            if (c.isUsable()) {
                current = c;
                return;
            }
        }
        throw new Exception("All channels of the cluster failed; the last call was " + method + ".", ex);
    }

    public void release() {
        for (Channel c : channels) {
            if (c.isActive()) {
                c.markStandby();
            }
        }
    }

    public void onTransactionEnd() {
    }

    public Channel getCurrent() { return current; }
    public void setCurrent(Channel channel) { current = channel; }
    public Channel[] getChannels() { return channels.clone(); }
}
