package DraleNix;

public class Mac extends KeyedHashAlgorithm {
    public Mac(String hashAlgorithm, byte[] key) {
        super(hashAlgorithm, key == null ? new byte[0] : key);
    }
}
