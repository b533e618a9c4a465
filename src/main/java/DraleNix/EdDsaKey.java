/*
 * Holds EdDSA key material as raw bytes and turns it into public and private key objects. It
 * builds them either through a named provider's KeyFactory or directly, and getKeySize reads the
 * size back from whichever object exists.
 */
package DraleNix;

import java.security.KeyFactory;

/**
 * EdDSA Key implementation - it's an elliptic curve key, but just a different type.
 */
class EdDsaKey extends AsymmetricKey {

    public int keySize;
    public byte[] publicKey;
    public byte[] privateKey;
    public String curveName;

    public EdDsaKey() {
    }

    public EdDsaKey(int keySize, byte[] publicKey, byte[] privateKey, String curveName, String provider) {
        this.keySize = keySize;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.curveName = curveName;

        // The fields are assigned first because initKeys reads them; it throws if both key arrays
        // are null.
        this.initKeys(provider);
    }

    @Override
    public int getKeySize() {
        // The public object is used first; 0 means initKeys built neither object.
        if (publicKeyObject != null)
            return ((EdDsaPublicKey) (publicKeyObject)).getKeySize();
        else if (privateKeyObject != null)
            return ((EdDsaPrivateKey) (privateKeyObject)).getKeySize();

        return 0;
    }

    public void initKeys(String provider) throws CryptoException {
        if (privateKey == null && publicKey == null)
            throw new CryptoException("EdDsa key data contained no public or private values.");

        keyType = 4;

        EdDsaParameterSpec ps = new EdDsaParameterSpec(this.keySize);

        try {
            // A non-empty provider sends both keys through that provider's EdDSA KeyFactory.
            // Otherwise the local key classes are used, and the private one also gets the public
            // bytes and the curve name.
            if (!ByteUtil.isNullOrEmpty(provider)) {
                KeyFactory factory = getKeyFactory("EdDSA", provider);

                if (publicKey != null)
                    publicKeyObject = factory.generatePublic(new EdDsaPublicKeySpec(publicKey, ps));

                if (privateKey != null)
                    privateKeyObject = factory.generatePrivate(new EdDsaPrivateKeySpec(privateKey, ps));
            } else {
                if (publicKey != null)
                    publicKeyObject = new EdDsaPublicKey(publicKey, ps);

                if (privateKey != null)
                    privateKeyObject = new EdDsaPrivateKey(privateKey, publicKey, curveName, ps);
            }
        } catch (Exception e) {
            // Any failure in either path, including the factory lookup, is reported under code 280
            // without the underlying cause.
            throw new CryptoException(280, "Could not validate EdDSA key data.");
        }
    }

    /**
     * Returns the OID for ids 3 and 4, and an empty string for any other id.
     */
    public static String curveOid(int curveId) {
        if (curveId == 3)
            return "1.3.101.112";
        else if (curveId == 4)
            return "1.3.101.113";

        return "";
    }
}
