// Stand-in for the licence module's telemetry client type; LicenseInfo never hands one out.
package DraleNix;

public class TelemetryClient {
}
