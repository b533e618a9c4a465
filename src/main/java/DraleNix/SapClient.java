package DraleNix;

/** The SAP session cached in the connection's session store ("sapclient") for the table reads. */
public class SapClient {
    public SapRfcConnection connection;

    public SapClient(SapRfcConnection connection) {
        this.connection = connection;
    }
}
