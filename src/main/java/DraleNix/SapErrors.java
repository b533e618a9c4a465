package DraleNix;

/** The SAP operations' name for ErrorFactory. */
public class SapErrors extends ErrorFactory {
}
