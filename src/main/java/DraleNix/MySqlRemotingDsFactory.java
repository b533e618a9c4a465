/*
 * Builds a data source from a registered connection. A blank driver class or connection string is
 * rejected first; then a connection reference is looked up in the registry by kind and connection
 * string, opened, and wrapped in a RemotingDataSource.
 */
package DraleNix;

public class MySqlRemotingDsFactory implements DsFactory {

    @Override
    public ServedDataSource create(String name, String connectorClass, String connectionString, String settings) throws Exception {
        if (OsUtils.isBlank(connectorClass)){
            throw new ApiException("MySqlRemotingDSFactory", "The driver can't be empty.");
        }
        if (OsUtils.isBlank(connectionString)){
            throw new ApiException("MySqlRemotingDSFactory", "The connection string can't be empty.");
        }
        try {
            ConnectionRef connectionRef = (ConnectionRef)ConnectionRegistry.getInstance().get("MySql Remoting JDBC", connectionString);
            connectionRef.open();
            return new RemotingDataSource(connectionRef, connectorClass, connectionString);
        }
        catch (Exception ex){
            // Failures in the lookup, cast, open or construction are rethrown as ApiException
            // carrying DecodeException.toMessage of the cause; the blank checks above throw
            // without this wrapping.
            throw new ApiException("MySqlRemotingDSFactory", DecodeException.toMessage(ex));
        }
    }

}
