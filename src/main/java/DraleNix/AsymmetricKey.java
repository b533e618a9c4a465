package DraleNix;

import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/** A key pair as JCA keys; keyType 1 RSA, 2 DSA, 3 EC, 4 EdDSA. */
abstract class AsymmetricKey {
    Key publicKeyObject;
    Key privateKeyObject;
    int keyType;

    public abstract int getKeySize();

    protected KeyFactory getKeyFactory(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyFactory.getInstance(algorithm, provider);
    }
}
