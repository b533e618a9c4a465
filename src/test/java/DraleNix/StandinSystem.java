package DraleNix;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import sapstandin.SoapRfcServer;

/** The stand-in SAP system's SOAP-RFC service for a test class, and the logon to it (DEVELOPER, client 800). */
abstract class StandinSystem {
    static SoapRfcServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new SoapRfcServer(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** c set to log on over SOAP-RFC (type 3, the service started here) or the JCo stand-in (type 4). */
    static <T extends RfcFunction> T logOn(T c, int type) {
        ConnectionParameters p = c.getConnectionParams();
        p.setConnectionType(type);
        if (type == 3) {
            p.setLogonName(server.url());
        } else {
            p.setAsHost("localhost");
        }
        p.setClient("800");
        p.setUser("DEVELOPER");
        p.setPassword("Secret1");
        return c;
    }
}
