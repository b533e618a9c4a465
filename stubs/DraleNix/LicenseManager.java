// Stand-in for the vendor's licence module (node id of the licensed machine), which cannot be had: it always refuses.
package DraleNix;

public class LicenseManager {
    public static String LIC_GETNODEID() {
        throw new SecurityException("No licence module: the node id cannot be read.");
    }
}
