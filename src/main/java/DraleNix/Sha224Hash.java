package DraleNix;

/**
 * SHA224 hash based on HashAlgorithm.
 */
public class Sha224Hash extends HashAlgorithm
{
    /**
     * Creates the hash with no key.
     */
    public Sha224Hash() throws HashException {
        // The cast selects the byte[] constructor; null means the hash has no key.
        this((byte[]) null);
    }

    /**
     * Creates the hash with the given key.
     * @param keyString The key
     */    
    public Sha224Hash(byte[] keyString) throws HashException {
        super("SHA224", keyString);
    }
}
