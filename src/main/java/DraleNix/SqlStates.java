package DraleNix;

/**
 * SQLSTATE class and subclass values.
 */
public final class SqlStates {

    /**
     * Data Mismatch
     */
    public static final String stateDataMismatch = "07007";

    /**
     * Connection Failure
     */
    public static final String stateConnectionFailed = "08001";

    /**
     * Invalid Connection
     */
    public static final String stateConnectionRejected = "08004";

    /**
     * Insufficient Privilege
     */
    public static final String stateInsufficientPrivilege = "42501";

    /**
     * Invalid Schema
     */
    public static final String stateInvalidSchema = "42506";

    /**
     * Syntax Error
     */
    public static final String stateSyntaxError = "42601";


}
