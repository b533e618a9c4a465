package DraleNix;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

/** RSA key generation (JDK) to RsaKeyParams. */
class RsaKeyPairGenerator {
    private final KeyPairGenerator generator;

    RsaKeyPairGenerator(KeyPairGenerator generator) {
        this.generator = generator;
    }

    void initialize(int bits) {
        generator.initialize(bits);
    }

    /** A new key; with withPrivate the private numbers too. */
    RsaKeyParams generateParams(boolean withPrivate) {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        RsaKeyParams p = new RsaKeyParams();
        p.modulus = unsigned(k.getModulus());
        p.publicExponent = unsigned(k.getPublicExponent());
        if (withPrivate) {
            p.privateExponent = unsigned(k.getPrivateExponent());
            p.primeP = unsigned(k.getPrimeP());
            p.primeQ = unsigned(k.getPrimeQ());
            p.primeExponentP = unsigned(k.getPrimeExponentP());
            p.primeExponentQ = unsigned(k.getPrimeExponentQ());
            p.crtCoefficient = unsigned(k.getCrtCoefficient());
        }
        return p;
    }

    static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        return b[0] == 0 && b.length > 1 ? ByteUtil.copyRange(b, 1, b.length - 1) : b;
    }
}
