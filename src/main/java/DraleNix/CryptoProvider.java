package DraleNix;

import java.util.List;

/** A source of algorithm objects by name. */
abstract class CryptoProvider {
    public abstract String getName();

    public abstract List getAsymmetricAlgorithms() throws CryptoException;

    public abstract List getHashAlgorithms() throws CryptoException;

    public abstract List getTlsHashAlgorithms() throws CryptoException;

    public abstract List getKeyedHashAlgorithms() throws CryptoException;

    public abstract List getRandomNumberGenerators() throws CryptoException;

    public abstract List getSymmetricAlgorithms() throws CryptoException;

    public abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException;

    public abstract HashAlgorithm getHashAlgorithm(String name) throws CryptoException;

    public abstract HashAlgorithm getTlsHashAlgorithm(String name) throws CryptoException;

    public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException;

    public abstract RandomNumberGenerator getRandomNumberGenerator(String name) throws CryptoException;

    public abstract SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException;

    protected static Object instantiate(Class<?> c) throws Exception {
        return c.getDeclaredConstructor().newInstance();
    }
}
