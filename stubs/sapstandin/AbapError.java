// Stand-in SAP system (test stand-in, not part of the driver): an ABAP exception raised by a function module,
// or a logon/communication failure (kind LOGON / COMMUNICATION / SYSTEM).
package sapstandin;

public class AbapError extends RuntimeException {
    public static final String ABAP = "ABAP";
    public static final String LOGON = "LOGON";
    public static final String COMMUNICATION = "COMMUNICATION";
    public static final String SYSTEM = "SYSTEM";

    public final String kind;
    public final String key;

    public AbapError(String kind, String key, String message) {
        super(message);
        this.kind = kind;
        this.key = key;
    }

    public static AbapError abap(String key, String message) {
        return new AbapError(ABAP, key, message);
    }
}
