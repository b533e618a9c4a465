/*
 * Wraps a DataProvider so that calls keep working when a channel of the cluster fails. A dynamic
 * proxy over the interfaces of the provider's class hierarchy sends every call through
 * ClusterInvocationHandler. While autocommit is on, the handler translates errors through the
 * ChannelManager, lets the manager handle the failure, reapplies the cached settings with
 * switchChannel and retries the call. connect, testConnection and beginTransaction use the same
 * translate, handleFailure and retry loop directly. The autocommit and isolation values are cached
 * in fields and pushed to each usable channel by temporarily changing the manager's current
 * channel.
 */
package DraleNix;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ClusterConnection extends AbstractConnection {
    // Connection states
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_READY = 2;
    private static final String LOG_SOURCE = "Cluster";

    /**
     * Taken from the session's ClusterManager parameter; every fail-over decision goes through it.
     */
    private ChannelManager cluster;
    private int state;
    /**
     * Cached settings: the invocation handler reads autoCommit to decide whether to retry, and
     * switchChannel reapplies both values on a newly current channel.
     */
    private boolean autoCommit;
    private boolean inTransaction;
    private int isolationLevel;

    public ClusterConnection(EngineConnection session, DataProvider conn) {
        this.connection = conn;
        this.session = session;
        this.cluster = (ChannelManager) session.getParameter(ConnectionOption.ClusterManager);

        // Both the session and the provider are attached to the manager before the proxy is built.
        this.cluster.attach(session);
        this.cluster.attach(conn);
        state = STATE_DISCONNECTED;
        createProxy();
    }

    @Override
    public void createProxy() {
        // The handler wraps the real provider, and the proxy is what callers receive.
        Class cls = connection.getClass();
        handler = new ClusterInvocationHandler(this, connection, session);

        // The set is a LinkedHashSet because an interface declared on both a class and its
        // superclass must appear only once; Proxy.newProxyInstance rejects repeated interfaces.
        java.util.Set<Class<?>> interfaces = new java.util.LinkedHashSet<Class<?>>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            interfaces.addAll(java.util.Arrays.asList(c.getInterfaces()));
        }
        proxy = (DataProvider) Proxy.newProxyInstance(cls.getClassLoader(), interfaces.toArray(new Class<?>[0]), handler);
    }

    @Override
    public void testConnection() throws Exception {
        // When disconnected, the connection is opened only as a probe, and the finally block
        // returns it to disconnected even if connect throws.
        if (state == STATE_DISCONNECTED) {
            try {
                connect();
            } finally {
                disconnect();
            }
        } else {
            while (true) {
                try {
                    connection.testConnection();
                    break;
                } catch (Exception ex) {
                    // translate returns null for errors unrelated to fail-over, and those are
                    // rethrown unchanged.
                    Exception checked = cluster.translate(ex);
                    if (checked != null) {
                        cluster.handleFailure(checked, "testConnection");
                        switchChannel();

                        continue;
                    }

                    throw ex;
                }
            }
        }
    }

    @Override
    public void connect() throws Exception {
        cluster.begin();
        cluster.end();

        // The loop has no retry limit of its own: it ends on READY, on an error that translate
        // rejects, or when handleFailure throws.
        while (state != STATE_READY) {
            try {
                if (state == STATE_DISCONNECTED) {
                    connection.open();
                    // Connect successfully
                    state = STATE_CONNECTED;
                }

                // These values come from the provider right after opening and become the baseline
                // that switchChannel restores.
                isolationLevel = connection.getTransactionIsolation();
                autoCommit = connection.isAutoCommit();

                // When all done, the connection is ready.
                state = STATE_READY;
            } catch (Exception ex) {
                Exception checked = cluster.translate(ex);
                if (checked != null) {
                    cluster.handleFailure(checked, "connect");

                    continue;
                }

                throw ex;
            }
        }
    }

    @Override
    public void disconnect() throws Exception {
        try {
            connection.close();
        } catch (Exception ex) {
            logMessage(1, LOG_SOURCE, StringUtil.format("Failed to execute method disconnect, error message: {0}",
                        StringUtil.describe(ex)));

            throw ex;
        } finally {
            // Runs even when close throws, so the state is reset and the manager released in every
            // case; the error is still logged and rethrown.
            state = STATE_DISCONNECTED;
            cluster.release();
        }
    }

    @Override
    public void close() throws Exception {
        // Unlike disconnect, this leaves the state and the manager's resources untouched.
        connection.close();
    }

    @Override
    public boolean isAutoCommit() throws Exception {
        // Served from the cache without calling the provider.
        return autoCommit;
    }

    @Override
    public int getIsolationLevel() throws Exception {
        return isolationLevel;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        // An unchanged value returns early, so no channel is touched.
        if (this.autoCommit == autoCommit) {
            return;
        }

        // If switches from autocommit off to autocommit on,
        // set the active channel first.
        if (autoCommit) {
            // Turning autocommit on applies it to the current channel first, outside the loop. An
            // error here propagates without marking the channel failed, and the loop below then
            // skips that channel.
            connection.setAutoCommit(autoCommit);
        }

        this.autoCommit = autoCommit;

        // Sync the state of each channel, ignore failure
        Channel current = cluster.getCurrent(), channel;
        Channel[] channels = cluster.getChannels();

        for (int i = 0; i < channels.length; i++) {
            channel = channels[i];

            // When autocommit is turned off, the current channel is included in the loop like the
            // rest.
            if (autoCommit && (channel == current)) {
                continue;
            }

            if (!channel.isUsable()) {
                continue;
            }

            // The provider call below is made with this channel as the manager's current one.
            cluster.setCurrent(channel);

            try {
                connection.setAutoCommit(autoCommit);
            } catch (Exception ex) {
                // Ignore all fail-over related exceptions,
                // mark the channel to FAILED.
                Exception checked = cluster.translate(ex);
                if (checked == null) {
                    // A non-fail-over error aborts the sync, and the restore of the original
                    // channel at the end is not reached.
                    throw ex;
                }

                logMessage(3, LOG_SOURCE, StringUtil.formatAll(
                            "Failed to execute method {0}, trying to set channel status to FAILED, error message: {1}",
                        new String[] { "setAutoCommit", StringUtil.describe(checked) }));

                try {
                    // A channel that fails during the sync is marked failed rather than aborting;
                    // failure to mark it is only logged.
                    channel.markFailed();
                } catch (Exception ex2) {
                    logMessage(3, LOG_SOURCE, StringUtil.format(
                                "Failed to set channel status to FAILED, error message: {0}", StringUtil.describe(ex2)));
                }
            }
        }

        // Restores the channel that was current before the sync.
        cluster.setCurrent(current);
    }

    @Override
    public void setIsolationLevel(int isolationLevel) throws Exception {
        // Same pattern as setAutoCommit, except that every usable channel, the current one
        // included, receives the value inside the loop.
        if (this.isolationLevel == isolationLevel) {
            return;
        }

        this.isolationLevel = isolationLevel;

        // Sync the isolation level of each channel, ignore failure
        Channel current = cluster.getCurrent(), channel;
        Channel[] channels = cluster.getChannels();

        for (int i = 0; i < channels.length; i++) {
            channel = channels[i];

            if (!channel.isUsable()) {
                continue;
            }

            cluster.setCurrent(channel);

            try {
                connection.setTransactionIsolation(isolationLevel);
            } catch (Exception ex) {
                // Ignore all fail-over related exceptions,
                // mark the channel to FAILED.
                Exception checked = cluster.translate(ex);
                if (checked == null) {
                    throw ex;
                }

                logMessage(3, LOG_SOURCE, StringUtil.formatAll(
                            "Failed to execute method {0}, trying to set channel status to FAILED, error message: {1}",
                        new String[] { "setIsolationLevel", StringUtil.describe(checked) }));

                try {
                    channel.markFailed();
                } catch (Exception ex2) {
                    logMessage(3, LOG_SOURCE, StringUtil.format(
                                "Failed to set channel status to FAILED, error message: {0}",
                            StringUtil.describe(ex2)));
                }
            }
        }

        cluster.setCurrent(current);
    }

    @Override
    public void beginTransaction() throws Exception {
        while (true) {
            try {
                // A fail-over error switches to whatever channel the manager makes current and
                // begins again; inTransaction is set only after a success.
                connection.beginTransaction();

                break;
            } catch (Exception ex) {
                Exception checked = cluster.translate(ex);
                if (checked != null) {
                    cluster.handleFailure(checked, "beginTransaction");
                    switchChannel();

                    continue;
                }

                throw ex;
            }
        }

        inTransaction = true;
    }

    @Override
    public void commit() throws Exception {
        try {
            // Commit errors get no fail-over: they are logged at level 5 and rethrown, and the
            // channel cleanup below runs only after success.
            connection.commitTransaction();
        } catch (Exception ex) {
            logMessage(5, LOG_SOURCE, StringUtil.format(
                        "Failed to commit transaction, error message: {0}", StringUtil.describe(ex)));

            throw ex;
        }

        // The manager may make another channel current when the transaction ends; switchChannel
        // prepares it with the cached settings.
        cluster.onTransactionEnd();
        switchChannel();
    }

    @Override
    public void rollback() throws Exception {
        try {
            connection.rollbackTransaction();
        } catch (Exception ex) {
            logMessage(5, LOG_SOURCE, StringUtil.format(
                        "Failed to rollback transaction, error message: {0}", StringUtil.describe(ex)));

            throw ex;
        }

        cluster.onTransactionEnd();
        switchChannel();
    }

    /**
     * Loops until the current channel is active. An inactive channel receives the cached
     * autocommit and isolation values and is then marked active. A fail-over error lets
     * handleFailure pick again and the loop repeats; any other error propagates.
     */
    private void switchChannel() throws Exception {
        for (;; ) {
            // Work with the current channel
            Channel channel = cluster.getCurrent();

            if (channel.isActive()) {
                break;
            }

            try {
                // Restore the connection settings on the current channel, then mark it active.
                connection.setAutoCommit(autoCommit);
                connection.setTransactionIsolation(isolationLevel);

                channel.markActive();
            } catch (Exception ex) {
                Exception checked = cluster.translate(ex);
                if (checked != null) {
                    logMessage(1, LOG_SOURCE, StringUtil.format(
                                "Switch successfully, but failed to update the transaction status, error message: {0}",
                            StringUtil.describe(checked)));

                    cluster.handleFailure(checked, "onChannelSwitched");

                    continue;
                }

                throw ex;
            }

            break;
        }
    }

    private void logMessage(int level, String stage, String text) {
        // The logger is optional; without one, messages are dropped.
        if (session.getLogger() != null) {
            session.getLogger().logMessage(level, stage, text);
        }
    }

    // The invocation handler. Every method call to the wrapped connection goes through here;
    // with autocommit on, a fail-over related error switches to another channel and retries the call.
    class ClusterInvocationHandler implements InvocationHandler {
        private ClusterConnection owner;
        /**
         * The real provider that calls are forwarded to; the proxy itself is never invoked here,
         * so calls do not recurse.
         */
        private DataProvider connection;
        private ConnectionHost host;

        public ClusterInvocationHandler(ClusterConnection owner, DataProvider connection, ConnectionHost host) {
            this.owner = owner;
            this.connection = connection;
            this.host = host;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;

            while (true) {
                try {
                    // Reflection wraps the provider's exception in InvocationTargetException, and
                    // the branches below unwrap it.
                    result = method.invoke(connection, args);

                    break;
                } catch (InvocationTargetException e) {
                    // With autocommit off there is no retry, and the underlying exception is
                    // thrown as is.
                    if (!owner.autoCommit) {
                        throw e.getTargetException();
                    }

                    Exception checked = owner.cluster.translate((Exception) e.getTargetException());
                    if (checked != null) {
                        String methodName = method.getName();

                        owner.cluster.handleFailure(checked, methodName);
                        owner.switchChannel();

                        // For a prepared statement, the SQL command should be rebound
                        // to the current channel.
                        if (StringUtil.equalsValue(methodName, "prepareQuery")
                                    || StringUtil.equalsValue(methodName, "executeQuery")) {
                            if (args[0] instanceof Context) {
                                try {
                                    ((Context) args[0]).close();
                                } catch (Exception ex) {
                                    if (host.getLogger() != null) {
                                        host.getLogger().logMessage(3, LOG_SOURCE,
                                            StringUtil.format(
                                                "Failed to close current statement, error message: {0}",
                                                StringUtil.describe(ex)));
                                    }
                                }

                                args[0] = owner.rebindContext(((Context) args[0]).getStatement());
                            } else {
                                // Either of these two methods called without a Context first
                                // argument cannot be rebound, so the retry is abandoned.
                                throw new Exception(StringUtil.format("Invalid method name: {0}", methodName));
                            }
                        }

                        continue;
                    }

                    // Errors that translate rejects leave the loop unchanged.
                    throw (Exception) e.getTargetException();
                }
            }

            return result;
        }
    }
}
