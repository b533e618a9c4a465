// Stand-in for SAP JCo 3 (com.sap.conn.jco, not on Maven Central): only the members this project calls, backed by the
// stand-in SAP system in stubs/sapstandin. Compiled for the build and tests; not part of the driver jar.
package com.sap.conn.jco.ext;

public final class Environment {
    private static DestinationDataProvider destinationProvider;
    private static ServerDataProvider serverProvider;

    private Environment() {
    }

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
        if (destinationProvider != null) {
            throw new IllegalStateException("DestinationDataProvider already registered [" + destinationProvider.getClass().getName() + "]");
        }
        destinationProvider = provider;
    }

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return destinationProvider != null;
    }

    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return destinationProvider;
    }

    public static synchronized void registerServerDataProvider(ServerDataProvider provider) {
        if (serverProvider != null) {
            throw new IllegalStateException("ServerDataProvider already registered");
        }
        serverProvider = provider;
    }

    public static synchronized boolean isServerDataProviderRegistered() {
        return serverProvider != null;
    }

    public static synchronized ServerDataProvider getServerDataProvider() {
        return serverProvider;
    }
}
