/*
 * Runs an RFC server through the JCo library and passes incoming calls and transaction events to a
 * listener. connect registers gateway properties under a generated server name with a shared
 * server data provider, obtains a JCoServer and wires this object in as its error, exception and
 * state listener, adds a TID handler in transaction mode 1, and installs a handler factory.
 * registerFunction and setListening(true) register function handlers and start the server. A
 * worker thread or the calling thread then polls until close sets stopRequested, disconnect clears
 * server, or listening is cleared. Each incoming call passes through FunctionHandler to
 * dispatchRequest, which either splits IDoc tables into control and data records or reports a TID
 * event. connect must come before registerFunction and setListening(true); disconnect stops,
 * releases and unregisters the server.
 */
package DraleNix;

import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerCallType;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerContextInfo;
import com.sap.conn.jco.server.JCoServerErrorListener;
import com.sap.conn.jco.server.JCoServerExceptionListener;
import com.sap.conn.jco.server.JCoServerFactory;
import com.sap.conn.jco.server.JCoServerFunctionHandler;
import com.sap.conn.jco.server.JCoServerState;
import com.sap.conn.jco.server.JCoServerStateChangedListener;
import com.sap.conn.jco.server.JCoServerTIDHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SapServer extends RfcFunction implements ServerListener, JCoServerErrorListener, JCoServerExceptionListener,
        JCoServerStateChangedListener
{
    /**
     * Prefix for generated server names; connect appends serverCount, so each connect gets its own
     * key in dataProvider.
     */
    private static final String SERVER_NAME_PREFIX = "INERP_JCO_SERVER_NAME";
    /**
     * Shared by all instances and read and incremented under JcoBridge.lock in connect. It is
     * never decremented, so a name is not reused after a disconnect.
     */
    private static int serverCount = 0;
    /**
     * One provider for every instance. connect registers it with the JCo Environment only if no
     * provider is registered yet, and JCo then asks it for server properties by server name.
     */
    public static ServerDataRegistry dataProvider = new ServerDataRegistry();

    /**
     * False when the JCo server classes cannot be loaded; connect and setListening then throw
     * error 702.
     */
    public static boolean jcoSupported = true;

    static
    {
        try
        {
            // Class.forName returns a class or throws, so this is true exactly when the class
            // loads. Catching Error as well as Exception also covers linkage errors thrown while
            // loading it.
            jcoSupported = Class.forName("com.sap.conn.jco.server.JCoServerCallType") != null;
        } catch (Exception | Error e)
        {
            jcoSupported = false;
        }
    }

    /**
     * Receives every forwarded ServerListener callback. It stays null unless the constructor's jco
     * argument implements ServerListener, and in that case the callbacks below do nothing.
     */
    private ServerListener listener = null;
    /**
     * True while a listen loop runs. It is cleared by setListening(false), by the loops when they
     * stop, and by handleServerError.
     */
    private boolean listening = false;
    /**
     * Set by close and consumed by the listen loop, which stops the server, clears both flags and
     * raises or reports error 301.
     */
    private boolean stopRequested = false;
    /**
     * Holds only names added through registerFunction; the IDoc handlers that setListening
     * registers are not recorded here.
     */
    private Vector<HandlerRegistration> handlers = new Vector<HandlerRegistration>();
    private JCoServer server = null;
    /**
     * Created on first registration and then reused for every function name and across reconnects;
     * its owner field points back to this object.
     */
    private FunctionHandler functionHandler = null;
    private TidHandler tidHandler = null;
    /**
     * Created once in connect and kept across reconnects, so function registrations carry over to
     * the next server. setListening(false) removes only the two IDoc names.
     */
    private DefaultServerHandlerFactory.FunctionHandlerFactory handlerFactory = null;
    /**
     * When true, setListening(true) registers the two IDoc function names and dispatchRequest
     * parses their tables instead of reporting a TID event.
     */
    private boolean idocMode = false;
    /**
     * Chooses whether setListening(true) returns at once and polls on a worker thread, or blocks
     * the caller until listening ends; set through the UseWorkerThread parameter.
     */
    private boolean useWorkerThread = true;
    /**
     * Empty until connect builds the name, and reset to empty by disconnect; it is the key into
     * dataProvider.
     */
    private String serverName = "";
    private String progId = "";

    /**
     * Forwards to the listener when one exists, otherwise the error is dropped. Each
     * ServerListener callback below follows this same null-checked forwarding.
     */
    @Override
    public void reportError(int code, String text)
    {
        if (listener != null)
            listener.reportError(code, text);
    }

    @Override
    public void checkTid(String tid, boolean[] success)
    {
        if (listener != null)
            listener.checkTid(tid, success);
    }

    @Override
    public void commitTid(String tid)
    {
        if (listener != null)
            listener.commitTid(tid);
    }

    @Override
    public void confirmTid(String tid)
    {
        if (listener != null)
            listener.confirmTid(tid);
    }

    @Override
    public void reportTidEvent(String funcName, String tid, String type)
    {
        if (listener != null)
            listener.reportTidEvent(funcName, tid, type);
    }

    @Override
    public void rollbackTid(String tid)
    {
        if (listener != null)
            listener.rollbackTid(tid);
    }

    @Override
    public void onControlRecord(String controlRecord)
    {
        if (listener != null)
            listener.onControlRecord(controlRecord);
    }

    @Override
    public void onDataRecord(String dataRecord)
    {
        if (listener != null)
            listener.onDataRecord(dataRecord);
    }

    @Override
    public void onStart()
    {
        if (listener != null)
            listener.onStart();
    }

    @Override
    public void onIdocEnd()
    {
        if (listener != null)
            listener.onIdocEnd();
    }

    @Override
    public void logMessage(String message)
    {
        if (listener != null)
            listener.logMessage(message);
    }

    /**
     * JCo error callback. After tearing down the connection it throws RfcException 816 with the
     * error's message back into the JCo callback.
     */
    public void serverErrorOccurred(JCoServer jcoServer, String connectionId, JCoServerContextInfo info, Error error)
    {
        handleServerError(jcoServer, connectionId, info, error.getMessage());
        throw new RfcException(816, error.getMessage());
    }

    /**
     * Same teardown as the error callback, but the exception object is also passed to
     * reportException before 816 is thrown.
     */
    public void serverExceptionOccurred(JCoServer jcoServer, String connectionId, JCoServerContextInfo info,
            Exception ex)
    {
        handleServerError(jcoServer, connectionId, info, ex.getMessage());
        reportException(ex);
        throw new RfcException(816, ex.getMessage());
    }

    /**
     * Reports 816, then disconnects and clears listening. Each step has its own try, so a failing
     * disconnect does not stop listening from being cleared. setListening(false) does not need a
     * server; it only removes the IDoc handlers.
     */
    public void handleServerError(JCoServer jcoServer, String connectionId, JCoServerContextInfo info, String message)
    {
        reportError(816, message);
        logMessage("Close the connection and stop listening");
        try
        {
            disconnect();
        } catch (Exception e)
        {
        }
        try
        {
            setListening(false);
        } catch (Exception e)
        {
        }
    }

    /**
     * State changes are only logged, for example "Server state changed: STARTED -> STOPPING".
     */
    public void serverStateChangeOccurred(JCoServer server, JCoServerState oldState, JCoServerState newState)
    {
        logMessage("Server state changed: " + oldState + " -> " + newState);
    }

    /**
     * Keeps jco as the event listener only when it implements ServerListener; both arguments also
     * go to the base constructor.
     */
    public SapServer(Object jco, Object settings)
    {
        super(jco, settings);
        if (jco instanceof ServerListener)
            listener = (ServerListener) (jco);
    }

    @Override
    public String getConnectionName()
    {
        return "SapServer-" + progId + "-" + super.getConnectionName();
    }

    public boolean isIdocMode()
    {
        return idocMode;
    }

    public void setIdocMode(boolean idocManagement)
    {
        idocMode = idocManagement;
    }

    /**
     * Alias for the inherited request parameters. setReceiveParameters replaces the inherited
     * vector itself rather than copying into it.
     */
    public Vector getReceiveParameters()
    {
        return super.getRequestParams();
    }

    /**
     * Alias for the inherited response parameters; setReplyParameters replaces that vector
     * directly.
     */
    public Vector getReplyParameters()
    {
        return super.getResponseParams();
    }

    public Vector getHandlers()
    {
        return handlers;
    }

    public void setReceiveParameters(Vector parms)
    {
        requestParams = parms;
    }

    public void setReplyParameters(Vector parms)
    {
        responseParams = parms;
    }

    public boolean isListening()
    {
        return listening;
    }

    @Override
    public boolean isConnected()
    {
        return server != null;
    }

    /**
     * With true, this validates the state, optionally adds the IDoc handlers and starts the
     * server. With false, it clears listening so that a running loop ends and stops the server,
     * and removes the IDoc handlers.
     */
    public void setListening(boolean listen)
    {
        if (!jcoSupported)
            throw new RfcException(702, "JCo version is not supported.");

        synchronized (lock)
        {
            // The connected check and the assignment share the lock with the listen loop and
            // disconnect, so listening never becomes true without a server present at that moment.
            if (listen)
            {
                if (server == null)
                    throw new RfcException(807, "Not connected to SAP system.");
            }
            listening = listen;
        }

        if (listening)
        {
            // The IDoc names are registered each time listening starts, with addToList false, so
            // getHandlers does not list them.
            if (idocMode)
            {
                addFunctionHandler("IDOC_INBOUND_ASYNCHRONOUS", "", false);
                addFunctionHandler("INBOUND_IDOC_PROCESS", "", false);
            }
            server.start();
            // In worker mode the caller returns right after the server starts, and errors arrive
            // through reportException instead of being thrown.
            if (useWorkerThread)
            {
                startWorkerThread();
                return;
            }

            // Blocking mode polls every 100 ms. close leads to error 301, disconnect (server null)
            // leads to 801, and a listening flag cleared elsewhere ends the loop normally.
            for (; listening; sleepMillis(100))
            {
                if (stopRequested)
                {
                    server.stop();
                    listening = false;
                    stopRequested = false;
                    throw new RfcException(301, "Interrupted.");
                }
                else if (server == null)
                {
                    listening = false;
                    throw new RfcException(801, "Disconnected prematurely.");
                }
            }

            server.stop();
        }
        else if (handlerFactory != null)
        {
            // Each removal has its own try, so failing to remove one name does not skip the other.
            try
            {
                handlerFactory.removeHandler("IDOC_INBOUND_ASYNCHRONOUS");
            } catch (Exception e)
            {
            }
            try
            {
                handlerFactory.removeHandler("INBOUND_IDOC_PROCESS");
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * The loop runs off the caller's thread, so any Throwable becomes error 802 via
     * reportException. The finally block always clears listening and then reports any pending
     * error.
     */
    private void startWorkerThread()
    {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    runListenLoop();
                } catch (Throwable e)
                {
                    reportException(new RfcException(e, 802, "Unexpected error: " + e.getMessage()));
                }
                finally
                {
                    listening = false;
                    if (getPendingError() != null)
                        reportException(getPendingError());
                }
            }
        });
        worker.start();
    }

    /**
     * Checks both stop conditions while holding lock, then waits on lock for up to 100 ms before
     * checking again. Unlike the blocking path, this reports 301 or 801 through reportException
     * and returns instead of throwing.
     */
    private void runListenLoop()
    {
        while (listening)
        {
            synchronized (lock)
            {
                if (stopRequested)
                {
                    if (server != null)
                        server.stop();
                    listening = false;
                    stopRequested = false;
                    reportException(new RfcException(301, "Interrupted."));
                    return;
                }
                if (server == null)
                {
                    listening = false;
                    reportException(new RfcException(801, "Disconnected prematurely."));
                    return;
                }
                PropertyUtil.waitOn(lock, 100);
            }
        }

        // server can already be null here when disconnect cleared it, so it is checked before
        // stop.
        if (server != null)
            server.stop();
    }

    @Override
    public int setTransactionMode(int mode)
    {
        if (listening)
            throw new RfcException(-1, "Listening must be set to false before changing this property.");
        return super.setTransactionMode(mode);
    }

    @Override
    public void close()
    {
        stopRequested = true;
    }

    /**
     * Requires the JCo connection type and a loadable JCo. It then connects the base, builds a
     * unique server name, registers that name's gateway properties and gets the JCoServer, and
     * attaches handlers and listeners to it.
     */
    public void connect(String progId, String gwHost, String gwServ)
    {
        if (connectionParams.getConnectionType() != ConnectionParameters.CONNECTION_TYPE_JCO)
            throw new RfcException(-1, "SapServer Java edition only supports ctJavaConnector.");

        if (!jcoSupported)
            throw new RfcException(702, "JCo version is not supported.");

        // JcoBridge.lock is shared by all instances, so two concurrent connects cannot both
        // register a provider.
        synchronized (JcoBridge.lock)
        {
            if (!Environment.isServerDataProviderRegistered())
                Environment.registerServerDataProvider(dataProvider);
        }

        // Set before super.connect and registerProperties so that getConnectionName already
        // includes it.
        this.progId = progId;
        try
        {
            super.connect();
            // The name is built, registered, fetched and counted under one lock, so two instances
            // never share a counter value. For example, the first connect uses the prefix plus "0"
            // and the next uses the prefix plus "1".
            synchronized (JcoBridge.lock)
            {
                serverName = SERVER_NAME_PREFIX + serverCount;
                // Registration must come before getServer, because JCo fetches the server's
                // properties from dataProvider by this name.
                dataProvider.registerProperties(serverName, gwHost, gwServ, progId, this.getConnectionName());
                server = JCoServerFactory.getServer(serverName);
                serverCount++;
            }
        } catch (JCoException e)
        {
            // A JCoException from either the base connect or getServer surfaces as error 816.
            throw new RfcException(816, e.getMessage());
        }

        // Only transaction mode 1 installs the TID handler. The handler is created once and reused
        // on later connects.
        if (transactionMode == 1)
        {
            if (tidHandler == null)
            {
                tidHandler = new TidHandler();
                tidHandler.owner = this;
            }
            server.setTIDHandler(tidHandler);
        }

        // Each connect yields a server object, and these listeners are attached to it.
        server.addServerErrorListener(this);
        server.addServerExceptionListener(this);
        server.addServerStateChangedListener(this);

        // Reusing the factory keeps earlier registerFunction registrations active on the new
        // server.
        if (handlerFactory == null)
            handlerFactory = new DefaultServerHandlerFactory.FunctionHandlerFactory();
        server.setCallHandlerFactory(handlerFactory);
    }

    public void rejectReceiveUpdate(String func, int id)
    {
        // This and the other reject methods below only report an error through the listener; none
        // of them throws.
        reportError(802, "The receive parameters have already been updated.");
    }

    public void rejectReplyUpdate(String func, String param, int id)
    {
        reportError(802, "The reply parameters have already been updated.");
    }

    public void registerFunction(String name, String doc)
    {
        addFunctionHandler(name, doc, true);
    }

    /**
     * Needs a connected server because handlerFactory is only created by connect. One
     * FunctionHandler instance serves every registered name, and dispatchRequest tells calls apart
     * by function name.
     */
    private void addFunctionHandler(String name, String doc, boolean addToList)
    {
        if (server == null)
            throw new RfcException(807, "Not connected to SAP system.");

        if (functionHandler == null)
        {
            functionHandler = new FunctionHandler();
            functionHandler.owner = this;
        }
        handlerFactory.registerHandler(name, functionHandler);

        if (addToList)
            handlers.add(new HandlerRegistration(name, doc));
    }

    public void rejectException(String exception)
    {
        reportError(802, "Cannot raise exception while using JCo.");
    }

    public void rejectReply()
    {
        reportError(802, "A reply has already been sent.");
    }

    public void rejectParamUpdate()
    {
        reportError(815, "The paramaters have already been updated.");
    }

    @Override
    public void disconnect()
    {
        synchronized (lock)
        {
            if (server != null)
            {
                JCoServer old = server;
                server = null;

                try
                {
                    old.stop();
                } catch (Exception e)
                {
                }

                try
                {
                    // Looks up a field named listeners declared on the server's runtime class. If
                    // its list is not empty, the field type's clear method is called. Any
                    // reflection failure is ignored and teardown continues.
                    Field fld = old.getClass().getDeclaredField("listeners");
                    fld.setAccessible(true);

                    Object listeners = fld.get(old);
                    if (((List) listeners).size() > 0)
                    {
                        Method m = fld.getType().getMethod("clear");
                        m.invoke(listeners);
                    }
                } catch (Exception e)
                {
                }

                // Waits at most 10000 ms (10 s) for the STOPPING state to pass, calling
                // waitForStop on each pass. release runs afterwards whatever the state.
                long deadline = System.currentTimeMillis() + 10000;
                while (old.getState() == JCoServerState.STOPPING && System.currentTimeMillis() < deadline)
                {
                    try
                    {
                        waitForStop();
                    } catch (Exception e)
                    {
                    }
                }

                old.release();
            }
        }

        // Runs even when no server was held. The cleared name means a later connect registers a
        // fresh name and never finds stale properties.
        dataProvider.unregisterProperties(serverName);
        serverName = "";

        super.disconnect();
    }

    /**
     * Maps the call context for reportTidEvent: a null TID becomes "". Call type SYNCHRONOUS
     * becomes "S", BACKGROUND_TASK becomes "T", any other type "O", and null "".
     */
    public void dispatchRequest(JCoServerContext sc, JCoFunction jfunc)
    {
        String name = jfunc.getName();
        String tid = sc.getTID();
        if (tid == null)
            tid = "";
        JCoServerCallType type = sc.getCallType();
        String typeStr = null;
        if (type == null)
            typeStr = "";
        else if (type == JCoServerCallType.SYNCHRONOUS)
            typeStr = "S";
        else if (type == JCoServerCallType.BACKGROUND_TASK)
            typeStr = "T";
        else
            typeStr = "O";

        // beginCall receives this object's parameter vectors, tables and parameter count before
        // the function is handled, and endCall receives the same after handling.
        JcoBridge.bindFunction(jfunc, this);
        JcoBridge.beginCall(name, this, jfunc, this.responseParams, this.requestParams, this.tables,
                this.functionParamCount);

        // The two IDoc functions are parsed only in idocMode; any other call, or an IDoc call with
        // idocMode off, becomes a TID event with the name, TID and type letter.
        if (idocMode && name.equals("IDOC_INBOUND_ASYNCHRONOUS"))
            processInboundAsync();
        else if (idocMode && name.equals("INBOUND_IDOC_PROCESS"))
            processIdocInbound();
        else
            reportTidEvent(name, tid, typeStr);

        JcoBridge.endCall(name, this, jfunc, false, responseParams, requestParams, tables, functionParamCount);
    }

    @Override
    protected String handleParameter(ConfigEntry opt)
    {
        if (opt.hasName("UseWorkerThread"))
        {
            if (opt.isQuery())
                return useWorkerThread ? "True" : "False";
            useWorkerThread = opt.getBooleanValue();
            return "";
        }
        else if (opt.hasName("Ping"))
        {
            try
            {
                JCoDestination dest = JCoDestinationManager.getDestination(getConnectionName());
                dest.ping();
                return "";
            } catch (JCoException e)
            {
                throw new RfcException(816, e.getMessage());
            }
        }

        return super.handleParameter(opt);
    }

    /**
     * Splits the IDOC_CONTROL_REC_40 and IDOC_DATA_REC_40 tables into IDocs. For each control row
     * it sends the decoded raw row as the control record, then every data row with the same DOCNUM
     * as a data record. For example, control rows A and B with data rows A, B, A give: start, A,
     * A1, A2, end, start, B, B1, end.
     */
    private void processInboundAsync()
    {
        int controlIdx = -1;
        int dataIdx = -1;

        for (int i = 0; i < getTableCount(); i++)
        {
            setCurrentTableIndex(i);
            if (getCurrentTableName().equals("IDOC_CONTROL_REC_40"))
            {
                controlIdx = i;
                break;
            }
        }

        // If the scan found no match, the current table is the last one scanned, its name differs,
        // and the call fails with error 802.
        if (!getCurrentTableName().equals("IDOC_CONTROL_REC_40"))
            throw new RfcException(802, "Can't get table parameter 'IDOC_CONTROL_REC_40'.");

        for (int i = 0; i < getTableCount(); i++)
        {
            setCurrentTableIndex(i);
            if (getCurrentTableName().equals("IDOC_DATA_REC_40"))
            {
                dataIdx = i;
                break;
            }
        }

        if (!getCurrentTableName().equals("IDOC_DATA_REC_40"))
            throw new RfcException(802, "Can't get table parameter 'IDOC_DATA_REC_40'.");

        setCurrentTableIndex(controlIdx);
        int controlRows = getCurrentRowCount();

        for (int row = 0; row < controlRows; row++)
        {
            // The control table is selected again on each pass because the data loop below
            // switched the current table to the data table.
            setCurrentTableIndex(controlIdx);
            setCurrentRowPosition(row);

            onStart();

            String docNum = null;
            for (int col = 0; col < getColumns().size(); col++)
            {
                FieldValue fv = (FieldValue) getColumns().get(col);
                if (fv.getName().equals("DOCNUM"))
                {
                    docNum = fv.getValueText();
                    break;
                }
            }

            byte[] raw = getCurrentRowBytes();
            // Raw row bytes are decoded with the inherited unicode flag; a row without bytes
            // produces no control record, but onStart and onIdocEnd still fire.
            if (raw != null)
                onControlRecord(ByteCodec.decodeString(raw, 0, raw.length, unicode));

            setCurrentTableIndex(dataIdx);
            for (int dataRow = 0; dataRow < getCurrentRowCount(); dataRow++)
            {
                setCurrentRowPosition(dataRow);

                String dataDocNum = null;
                for (int col = 0; col < getColumns().size(); col++)
                {
                    FieldValue fv = (FieldValue) getColumns().get(col);
                    if (fv.getName().equals("DOCNUM"))
                    {
                        dataDocNum = fv.getValueText();
                        break;
                    }
                }

                // A data row is emitted only when both DOCNUM values are present and equal, so
                // rows without a DOCNUM column are never sent.
                if (dataDocNum != null && docNum != null && docNum.equals(dataDocNum))
                {
                    byte[] dataRaw = getCurrentRowBytes();
                    if (dataRaw != null)
                        onDataRecord(ByteCodec.decodeString(dataRaw, 0, dataRaw.length, unicode));
                }
            }

            onIdocEnd();
        }
    }

    /**
     * Same IDoc split as processInboundAsync, but for the IDOC_CONTROL and IDOC_DATA tables. Here
     * records are built as fixed-width text from named columns instead of decoded from raw row
     * bytes.
     */
    private void processIdocInbound()
    {
        int controlIdx = -1;
        int dataIdx = -1;

        for (int i = 0; i < getTableCount(); i++)
        {
            setCurrentTableIndex(i);
            if (getCurrentTableName().equals("IDOC_CONTROL"))
            {
                controlIdx = i;
                break;
            }
        }

        if (!getCurrentTableName().equals("IDOC_CONTROL"))
            throw new RfcException(802, "Can't get table parameter 'IDOC_CONTROL'.");

        for (int i = 0; i < getTableCount(); i++)
        {
            setCurrentTableIndex(i);
            if (getCurrentTableName().equals("IDOC_DATA"))
            {
                dataIdx = i;
                break;
            }
        }

        if (!getCurrentTableName().equals("IDOC_DATA"))
            throw new RfcException(802, "Can't get table parameter 'IDOC_DATA'.");

        setCurrentTableIndex(controlIdx);
        int controlRows = getCurrentRowCount();

        for (int controlRow = 0; controlRow < controlRows; controlRow++)
        {
            setCurrentTableIndex(controlIdx);
            setCurrentRowPosition(controlRow);

            onStart();
            String docNum = null;
            for (int col = 0; col < getColumns().size(); col++)
            {
                FieldValue fv = (FieldValue) getColumns().get(col);
                if (fv.getName().equals("DOCNUM"))
                {
                    docNum = fv.getValueText();
                    break;
                }
            }

            // The buffer first holds the control record, then is cleared before each matching data
            // row is written into it.
            TextBuffer buf = new TextBuffer();
            fillControlRecord(buf);
            onControlRecord(buf.getText());

            setCurrentTableIndex(dataIdx);
            for (int row = 0; row < getCurrentRowCount(); row++)
            {
                setCurrentRowPosition(row);

                String dataDocNum = null;
                for (int col = 0; col < getColumns().size(); col++)
                {
                    FieldValue fv = (FieldValue) getColumns().get(col);
                    if (fv.getName().equals("DOCNUM"))
                    {
                        dataDocNum = fv.getValueText();
                        break;
                    }
                }

                if (dataDocNum != null && docNum != null && docNum.equals(dataDocNum))
                {
                    buf.clear();
                    fillDataSegmentFields(buf);
                    // Trailing padding, mostly from the 1000-character SDATA field, is trimmed
                    // before the record goes to the listener.
                    onDataRecord(ByteCodec.rtrim(buf.getText()));
                }
            }

            onIdocEnd();
        }
    }

    private void fillControlRecord(TextBuffer buf)
    {
        ControlRecord control = new ControlRecord();

        for (int col = 0; col < getColumns().size(); col++)
        {
            FieldValue fv = (FieldValue) getColumns().get(col);
            if (fv.getName().equals("TABNAM"))
                control.setTableName(fv.getValueText());
            else if (fv.getName().equals("MANDT"))
                control.setClientNumber(fv.getValueText());
            else if (fv.getName().equals("DOCNUM"))
                control.setDocNumber(fv.getValueText());
            else if (fv.getName().equals("DOCREL"))
                control.setDocRelease(fv.getValueText());
            else if (fv.getName().equals("STATUS"))
                control.setStatus(fv.getValueText());
            else if (fv.getName().equals("DIRECT"))
                control.setDirection(fv.getValueText());
            else if (fv.getName().equals("OUTMOD"))
                control.setOutputMode(fv.getValueText());
            else if (fv.getName().equals("EXPRSS"))
                control.setExpressFlag(fv.getValueText());
            else if (fv.getName().equals("TEST"))
                control.setTestFlag(fv.getValueText());
            else if (fv.getName().equals("IDOCTYP"))
                control.setIdocType(fv.getValueText());
            else if (fv.getName().equals("CIMTYP"))
                control.setCimType(fv.getValueText());
            else if (fv.getName().equals("MESTYP"))
                control.setMessageType(fv.getValueText());
            else if (fv.getName().equals("MESCOD"))
                control.setMessageCode(fv.getValueText());
            else if (fv.getName().equals("MESFCT"))
                control.setMessageFunction(fv.getValueText());
            else if (fv.getName().equals("STD"))
                control.setStandard(fv.getValueText());
            else if (fv.getName().equals("STDVRS"))
                control.setStandardVersion(fv.getValueText());
            else if (fv.getName().equals("STDMES"))
                control.setStandardMessage(fv.getValueText());
            else if (fv.getName().equals("SNDPOR"))
                control.setSenderPort(fv.getValueText());
            else if (fv.getName().equals("SNDPRT"))
                control.setSenderPartnerType(fv.getValueText());
            else if (fv.getName().equals("SNDPFC"))
                control.setSenderPartnerFunction(fv.getValueText());
            else if (fv.getName().equals("SNDPRN"))
                control.setSenderPartnerNumber(fv.getValueText());
            else if (fv.getName().equals("SNDSAD"))
                control.setSenderSadr(fv.getValueText());
            else if (fv.getName().equals("SNDLAD"))
                control.setSenderLadr(fv.getValueText());
            else if (fv.getName().equals("RCVPOR"))
                control.setReceiverPort(fv.getValueText());
            else if (fv.getName().equals("RCVPRT"))
                control.setReceiverPartnerType(fv.getValueText());
            else if (fv.getName().equals("RCVPFC"))
                control.setReceiverPartnerFunction(fv.getValueText());
            else if (fv.getName().equals("RCVPRN"))
                control.setReceiverPartnerNumber(fv.getValueText());
            else if (fv.getName().equals("RCVSAD"))
                control.setReceiverSadr(fv.getValueText());
            else if (fv.getName().equals("RCVLAD"))
                control.setReceiverLadr(fv.getValueText());
            else if (fv.getName().equals("CREDAT"))
                control.setCreationDate(fv.getValueText());
            else if (fv.getName().equals("CRETIM"))
                control.setCreationTime(fv.getValueText());
            else if (fv.getName().equals("REFINT"))
                control.setReferenceInterchange(fv.getValueText());
            else if (fv.getName().equals("REFGRP"))
                control.setReferenceGroup(fv.getValueText());
            else if (fv.getName().equals("REFMES"))
                control.setReferenceMessage(fv.getValueText());
            else if (fv.getName().equals("ARCKEY"))
                control.setArchiveKey(fv.getValueText());
            else if (fv.getName().equals("SERIAL"))
                control.setSerial(fv.getValueText());
        }

        IdocSession.writeControlFields(control, buf);
    }

    private void fillDataSegmentFields(TextBuffer buf)
    {
        copyField(buf, "SEGNAM", 30);
        copyField(buf, "MANDT", 3);
        copyField(buf, "DOCNUM", 16);
        copyField(buf, "SEGNUM", 6);
        copyField(buf, "PSGNUM", 6);
        copyField(buf, "HLEVEL", 2);
        copyField(buf, "SDATA", 1000);
    }

    /**
     * Pads the first column whose name matches to the given width. A missing column still pads an
     * empty string, so the fields that follow keep their offsets; for example, without HLEVEL the
     * SDATA text still starts after 63 characters.
     */
    private void copyField(TextBuffer buf, String name, int length)
    {
        boolean found = false;
        for (int col = 0; col < getColumns().size(); col++)
        {
            FieldValue fv = (FieldValue) getColumns().get(col);
            if (fv.getName().equals(name))
            {
                IdocSession.appendPadded(fv.getValueText(), length, buf);
                found = true;
                break;
            }
        }

        if (!found)
            IdocSession.appendPadded("", length, buf);
    }

    /**
     * Supplies JCo with server properties from a static map keyed by server name, so all instances
     * share it. Each entry fixes connection_count at "2". Unknown names return null, and events
     * are not supported, so the event listener is ignored.
     */
    static class ServerDataRegistry implements ServerDataProvider
    {
        private static Hashtable<String, Properties> propertiesByName = new Hashtable<String, Properties>();

        public void registerProperties(String serverName, String gwHost, String gwServ, String progId, String dest)
        {
            Properties props = new Properties();
            props.setProperty("jco.server.gwhost", gwHost);
            props.setProperty("jco.server.gwserv", gwServ);
            props.setProperty("jco.server.progid", progId);
            props.setProperty("jco.server.repository_destination", dest);
            props.setProperty("jco.server.connection_count", "2");
            propertiesByName.put(serverName, props);
        }

        public void unregisterProperties(String serverName)
        {
            if (propertiesByName.containsKey(serverName))
                propertiesByName.remove(serverName);
        }

        public Properties getServerProperties(String serverName)
        {
            if (propertiesByName.containsKey(serverName))
                return propertiesByName.get(serverName);
            return null;
        }

        public void setServerDataEventListener(ServerDataEventListener listener)
        {
        }

        public boolean supportsEvents()
        {
            return false;
        }
    }

    /**
     * Passes JCo's transaction callbacks to the owner's listener methods. checkTID returns false
     * when no owner is set or when the listener leaves success[0] unset.
     */
    class TidHandler implements JCoServerTIDHandler
    {
        public SapServer owner = null;

        public boolean checkTID(JCoServerContext context, String tid)
        {
            if (owner != null)
            {
                boolean[] success = new boolean[1];
                success[0] = false;
                owner.checkTid(tid, success);
                return success[0];
            }
            return false;
        }

        public void confirmTID(JCoServerContext context, String tid)
        {
            if (owner != null)
                owner.confirmTid(tid);
        }

        public void commit(JCoServerContext context, String tid)
        {
            if (owner != null)
                owner.commitTid(tid);
        }

        public void rollback(JCoServerContext context, String tid)
        {
            if (owner != null)
                owner.rollbackTid(tid);
        }
    }

    /**
     * The single handler registered for every function name; it routes each call to the owner's
     * dispatchRequest and does nothing while owner is unset.
     */
    class FunctionHandler implements JCoServerFunctionHandler
    {
        public SapServer owner = null;

        public void handleRequest(JCoServerContext sc, JCoFunction jfunc) throws AbapException, AbapClassException
        {
            if (owner != null)
                owner.dispatchRequest(sc, jfunc);
        }
    }
}
