// Stand-in for the vendor's licence module (licence text, serial number, telemetry), which cannot be had: it always refuses.
package DraleNix;

public class LicenseInfo {
    public static String getLicenseDesc() {
        throw new SecurityException("No licence module: no licence is installed.");
    }

    public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
        throw new SecurityException("No licence module: no serial number is installed.");
    }

    public static TelemetryClient getTelemetryInstance() {
        throw new SecurityException("No licence module: telemetry is not available.");
    }
}
