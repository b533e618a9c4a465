package DraleNix;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

class Digests {
    static Digest createDigest(String name) throws GeneralSecurityException {
        try {
            if (name.toLowerCase().startsWith("sha3_")) return new Sha3Digest(name.substring(5));
            return new Digest(name);
        } catch (HashException e) {
            throw new NoSuchAlgorithmException(name);
        }
    }

    static Mac createMac(String name) throws GeneralSecurityException {
        try {
            return new Mac(name.substring(4), null);
        } catch (HashException e) {
            throw new NoSuchAlgorithmException(name);
        }
    }

    static int digestSize(Digest d) {
        return d.getHashSize();
    }

    static int macSize(Mac m) {
        return m.getHashSize();
    }

    static void initMac(Mac m, byte[] key) throws GeneralSecurityException {
        m.setKey(key == null ? new byte[0] : key);
    }

    static byte[] digestOf(Digest d) {
        return d.getHash();
    }

    static byte[] macOf(Mac m) {
        return m.getHash();
    }

    static DigestEngine create(String name) {
        return "RNG".equals(name) ? new DigestEngine() : null;
    }

    // TLS part: digests, RSA/DSA/ECDSA/EdDSA on pre-hashed data, all JCA (Bouncy Castle for raw RSA-PSS)

    static HashAlgorithm getCombinedDigest(String name) {
        return new HashAlgorithm(name, null);
    }

    static HashAlgorithm getDigest(String name) {
        return new HashAlgorithm(name, null);
    }

    private static BigInteger num(byte[] b) {
        return new BigInteger(1, b);
    }

    private static PublicKey rsaPublic(RsaKeyParams p) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(num(p.modulus), num(p.publicExponent)));
    }

    private static PrivateKey rsaPrivate(RsaKeyParams p) throws GeneralSecurityException {
        KeyFactory f = KeyFactory.getInstance("RSA");
        if (p.crtCoefficient == null) return f.generatePrivate(new RSAPrivateKeySpec(num(p.modulus), num(p.privateExponent)));
        return f.generatePrivate(new RSAPrivateCrtKeySpec(num(p.modulus), num(p.publicExponent), num(p.privateExponent),
            num(p.primeP), num(p.primeQ), num(p.primeExponentP), num(p.primeExponentQ), num(p.crtCoefficient)));
    }

    /** PKCS#1 v1.5 encryption (raw: no padding). */
    static byte[] rsaEncrypt(RsaKeyParams key, byte[] data, boolean raw) {
        return rsa(key, data, raw, true);
    }

    static byte[] rsaDecrypt(RsaKeyParams key, byte[] data, boolean raw) {
        return rsa(key, data, raw, false);
    }

    private static byte[] rsa(RsaKeyParams key, byte[] data, boolean raw, boolean encrypt) {
        try {
            Cipher c = Cipher.getInstance(raw ? "RSA/ECB/NoPadding" : "RSA/ECB/PKCS1Padding");
            if (encrypt) {
                c.init(Cipher.ENCRYPT_MODE, rsaPublic(key));
            } else {
                c.init(Cipher.DECRYPT_MODE, rsaPrivate(key));
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    private static final String[][] DIGEST_OIDS = {{"MD5", "1.2.840.113549.2.5"}, {"SHA1", "1.3.14.3.2.26"},
        {"SHA224", "2.16.840.1.101.3.4.2.4"}, {"SHA256", "2.16.840.1.101.3.4.2.1"}, {"SHA384", "2.16.840.1.101.3.4.2.2"},
        {"SHA512", "2.16.840.1.101.3.4.2.3"}};

    /** DigestInfo of a hash value (MD5SHA1: the bare value, as TLS 1.0/1.1 sign it). */
    private static byte[] digestInfo(String hashName, byte[] hash) {
        for (String[] d : DIGEST_OIDS) {
            if (d[0].equalsIgnoreCase(hashName)) {
                AsnEncoder alg = new AsnEncoder();
                alg.writeOid(d[1]);
                alg.writeTagged(new byte[0], 5);
                alg.wrapSequence();
                AsnEncoder info = new AsnEncoder();
                info.append(alg);
                info.writeOctets(hash);
                info.wrapSequence();
                return info.toByteArray();
            }
        }
        return hash;
    }

    private static PSSParameterSpec pss(String hashName, int saltLength) {
        String h = HashAlgorithm.jcaName(hashName);
        int len = saltLength >= 0 ? saltLength : getDigest(hashName).getHashSize() / 8;
        return new PSSParameterSpec(h, "MGF1", new MGF1ParameterSpec(h), len, 1);
    }

    /** Signs a hash value with PKCS#1 v1.5 or PSS. */
    static byte[] rsaSign(RsaKeyParams key, byte[] hash, String hashName, boolean isPss) {
        try {
            Signature s;
            if (isPss) {
                s = Signature.getInstance("RAWRSASSA-PSS", HashAlgorithm.BC);
                s.setParameter(pss(hashName, -1));
            } else {
                s = Signature.getInstance("NONEwithRSA");
            }
            s.initSign(rsaPrivate(key));
            s.update(isPss ? hash : digestInfo(hashName, hash));
            return s.sign();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    static boolean rsaVerify(RsaKeyParams key, byte[] signature, byte[] hash, String hashName, boolean isPss, String mgfHash,
            int saltLength) {
        try {
            Signature s;
            if (isPss) {
                s = Signature.getInstance("RAWRSASSA-PSS", HashAlgorithm.BC);
                s.setParameter(pss(hashName, saltLength));
            } else {
                s = Signature.getInstance("NONEwithRSA");
            }
            s.initVerify(rsaPublic(key));
            s.update(isPss ? hash : digestInfo(hashName, hash));
            return s.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** ECDSA over a hash value; DER signature. */
    static byte[] ecSign(EcKeyParams key, byte[] hash, String hashName, boolean raw, byte[] random, int flags, boolean der) {
        return sign("NONEwithECDSA", key.privateKey, hash);
    }

    /** EdDSA over the message itself. */
    static byte[] ecSignRaw(EcKeyParams key, byte[] data, String context) {
        return sign("EdDSA", key.privateKey, data);
    }

    static boolean ecVerify(EcKeyParams key, byte[] signature, byte[] hash, String hashName) {
        return verify("NONEwithECDSA", key.publicKey, hash, signature);
    }

    static boolean ecVerifyRaw(EcKeyParams key, byte[] signature, byte[] data, String context) {
        return verify("EdDSA", key.publicKey, data, signature);
    }

    /** DSA over the data as a hash value of the named algorithm (hashed first if it is not one); r || s. */
    static byte[] dsaSign(DsaKeyParams key, byte[] data, String hashName) {
        try {
            PrivateKey k = KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(num(key.x), num(key.p), num(key.q), num(key.g)));
            return sign("NONEwithDSAinP1363Format", k, prehash(data, hashName));
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    static boolean dsaVerify(DsaKeyParams key, byte[] signature, byte[] data, String hashName) {
        try {
            PublicKey k = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(num(key.y), num(key.p), num(key.q), num(key.g)));
            return verify("NONEwithDSA", k, prehash(data, hashName), signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static byte[] prehash(byte[] data, String hashName) {
        HashAlgorithm h = getDigest(hashName);
        return data.length == h.getHashSize() / 8 ? data : h.digest(data);
    }

    static byte[] encodeDsaSignature(byte[] r, byte[] s) {
        AsnEncoder e = new AsnEncoder();
        e.writeTagged(new BigInteger(1, r).toByteArray(), 2);
        e.writeTagged(new BigInteger(1, s).toByteArray(), 2);
        e.wrapSequence();
        return e.toByteArray();
    }

    private static byte[] sign(String algorithm, PrivateKey key, byte[] data) {
        try {
            Signature s = Signature.getInstance(algorithm);
            s.initSign(key);
            s.update(data);
            return s.sign();
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    private static boolean verify(String algorithm, PublicKey key, byte[] data, byte[] signature) {
        try {
            Signature s = Signature.getInstance(algorithm);
            s.initVerify(key);
            s.update(data);
            return s.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    static RsaKeyPairGenerator getKeyPairGenerator(String algorithm) {
        try {
            return new RsaKeyPairGenerator(KeyPairGenerator.getInstance(algorithm));
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    static void initKeyGenerator(RsaKeyPairGenerator generator, int bits) {
        generator.initialize(bits);
    }
}
