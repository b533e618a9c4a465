// Stand-in SAP system (test stand-in, not part of the driver): registered RFC server programs. A JCo server started
// with a program ID registers at the stand-in gateway; call() lets the stand-in SAP system call a function module
// in it (synchronous, or transactional with a TID), as SAP does when it sends IDocs or calls an RFC destination.
package sapstandin;

import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerCallType;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;
import com.sap.conn.jco.server.JCoServerTIDHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class JcoServerStandin implements JCoServer {
    private static final Map<String, JcoServerStandin> registered = new ConcurrentHashMap<>();

    private final String name;
    private final Properties p;
    private JCoServerState state = JCoServerState.STOPPED;
    private JCoServerTIDHandler tidHandler;
    private JCoServerFunctionHandlerFactory factory;
    private final List<Object> listeners = new ArrayList<>();

    public static JCoServer server(String name, Properties p) throws JCoException {
        String gw = p.getProperty("jco.server.gwhost", "");
        if (gw.isEmpty() || p.getProperty("jco.server.progid", "").isEmpty()) {
            throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "jco.server.gwhost and jco.server.progid are required");
        }
        if (!SapSystem.get().servesHost(gw)) {
            throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Connect to SAP gateway failed: partner '" + gw + "' not reached");
        }
        return new JcoServerStandin(name, p);
    }

    JcoServerStandin(String name, Properties p) {
        this.name = name;
        this.p = p;
    }

    public String getProgramID() {
        return p.getProperty("jco.server.progid");
    }

    public JCoServerState getState() {
        return state;
    }

    private void setState(JCoServerState s) {
        JCoServerState old = state;
        state = s;
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof JCoServerStateChangedListener) {
                ((JCoServerStateChangedListener) l).serverStateChangeOccurred(this, old, s);
            }
        }
    }

    public void start() {
        registered.put(getProgramID(), this);
        setState(JCoServerState.STARTED);
        setState(JCoServerState.ALIVE);
    }

    public void stop() {
        registered.remove(getProgramID(), this);
        setState(JCoServerState.STOPPED);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public void setTIDHandler(JCoServerTIDHandler handler) {
        tidHandler = handler;
    }

    public void setCallHandlerFactory(JCoServerFunctionHandlerFactory f) {
        factory = f;
    }

    public void addServerErrorListener(JCoServerErrorListener l) {
        listeners.add(l);
    }

    public void addServerExceptionListener(JCoServerExceptionListener l) {
        listeners.add(l);
    }

    public void addServerStateChangedListener(JCoServerStateChangedListener l) {
        listeners.add(l);
    }

    /** The SAP system calls function module fm in the program registered as progId; tid != null makes it a tRFC. */
    public static Map<String, Object> call(String progId, String fm, Map<String, Object> params, String tid) throws JCoException {
        JcoServerStandin s = registered.get(progId);
        if (s == null) {
            throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Program " + progId + " not registered");
        }
        JCoDestinationManager.getDestination(s.p.getProperty("jco.server.repository_destination")).ping();
        Ddic.Function def = SapSystem.get().function(fm);
        if (def == null) {
            throw new JCoException(JCoException.JCO_ERROR_FUNCTION_NOT_FOUND, "FU_NOT_FOUND", "Function module " + fm + " not found");
        }
        JcoStandin.Function f = new JcoStandin.Function(def);
        JCoServerContext ctx = new JCoServerContext() {
            public String getConnectionID() {
                return s.name;
            }

            public String getTID() {
                return tid;
            }

            public JCoServerCallType getCallType() {
                return tid == null ? JCoServerCallType.SYNCHRONOUS : JCoServerCallType.TRANSACTIONAL;
            }
        };
        if (tid != null && s.tidHandler != null && !s.tidHandler.checkTID(ctx, tid)) {
            return new java.util.HashMap<>();
        }
        JCoServerFunctionHandler h = s.factory == null ? null : s.factory.getCallHandler(ctx, fm);
        if (h == null) {
            throw new JCoException(JCoException.JCO_ERROR_FUNCTION_NOT_FOUND, "FU_NOT_FOUND", "No handler for " + fm);
        }
        Map<String, Object> out = f.serve(params, () -> h.handleRequest(ctx, f));
        if (tid != null && s.tidHandler != null) {
            s.tidHandler.commit(ctx, tid);
            s.tidHandler.confirmTID(ctx, tid);
        }
        return out;
    }
}
