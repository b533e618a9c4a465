/*
 * Adds a per-connection packet sequence counter to ConnectionBase and declares the session
 * accessors that subclasses supply.
 */
package DraleNix;

import java.nio.charset.Charset;

/**
 * Used internally
 */
abstract class SequencedBase extends ConnectionBase 
{
    private byte sequence;
    
    /**
     * Constructs a new instance.
     */
    protected SequencedBase(String serverAddress, String serviceNumber, DatabaseHandler dbHandler) {
        super(serverAddress, serviceNumber, dbHandler);
    }

    public abstract int getPrecision();
    public abstract Charset getCharset();
    public abstract Charset getOutputCharset();    
    public abstract int getStatus();
    public abstract MetadataCache getMeta();
    public abstract CatalogSource getSource();
    public abstract ResultTarget getTarget();
    public abstract SessionInfo getHelper();
    
    /**
     * Returns the next packet sequence number.
     * @return The incremented sequence number
     */
    public byte nextSequence() {
        // Pre-increment on a byte wraps silently: after 127 the next value is -128, and starting
        // from 0 the first call returns 1.
        sequence++;
        return sequence;
    }
    
    /**
     * Resets the counter; the next nextSequence call returns value plus one, with the same byte
     * wrap.
     */
    public void setSequence(final byte value) {
        sequence = value; 
    }
    
}
