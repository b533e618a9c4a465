package DraleNix;

/** A table of connection properties, fifteen strings per property starting with its name. */
public interface ConnectionPropertyProvider {
    String[] getConnectionProperties();
}
