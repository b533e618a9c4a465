package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import org.junit.jupiter.api.Test;

class KeysTest {
    // RFC 8032 section 7.1, TEST 1 (empty message)
    static final byte[] SEED = HexUtil.decode("9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60");
    static final byte[] PUB = HexUtil.decode("d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a");
    static final String SIG = "e5564300c360ac729086e2cc806e828a84877f1eb8e5d974d873e065224901555fb8821590a33bacc61e39701cf9b46b"
        + "d25bf5f0595bbe24655141438e7a100b";

    @Test
    void edDsaKeyFromRawMaterialSignsRfc8032Vector() throws Exception {
        EdDsaKey k = new EdDsaKey(255, PUB, SEED, "Ed25519", "SunEC");
        assertEquals(4, k.keyType);
        Signature s = Signature.getInstance("Ed25519");
        s.initSign((PrivateKey) k.privateKeyObject);
        assertEquals(SIG, HexUtil.toHex(s.sign()));
        EdDsaKey own = new EdDsaKey(255, PUB, SEED, "Ed25519", "");
        assertEquals(255, own.getKeySize());
        PublicKey pub = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(((PublicKey) own.publicKeyObject).getEncoded()));
        Signature verifier = Signature.getInstance("Ed25519", HashAlgorithm.BC);
        verifier.initVerify(pub);
        assertTrue(verifier.verify(HexUtil.decode(SIG)));
        assertEquals("1.3.101.113", EdDsaKey.curveOid(4));
        assertEquals(280, assertThrows(CryptoException.class, () -> new EdDsaKey(255, new byte[5], null, "Ed25519", "")).getCode());
    }

    @Test
    void rsaAndEcKeysFromRawMaterial() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
        KeyBlob blob = new KeyBlob();
        blob.modulus = rsa.getModulus().toByteArray();
        blob.publicExponent = rsa.getPublicExponent().toByteArray();
        blob.primeP = rsa.getPrimeP().toByteArray();
        blob.primeQ = rsa.getPrimeQ().toByteArray();
        blob.privateExponent = rsa.getPrivateExponent().toByteArray();
        RsaKey k = new RsaKey(blob, "pw");
        assertEquals(rsa.getModulus(), k.primeP.multiply(k.primeQ));
        assertEquals(BigInteger.TWO, BigInteger.TWO.modPow(k.publicExponent.multiply(k.privateExponent), k.modulus));

        KeyPairGenerator eg = KeyPairGenerator.getInstance("EC");
        eg.initialize(new ECGenParameterSpec("secp256r1"));
        java.security.KeyPair kp = eg.generateKeyPair();
        BigInteger secret = ((java.security.interfaces.ECPrivateKey) kp.getPrivate()).getS();
        EcKeyHolder h = new EcKeyHolder("nistp256", ((ECPublicKey) kp.getPublic()).getW(), secret, "me");
        assertEquals(((ECPublicKey) kp.getPublic()).getParams().getOrder(), h.curve.getOrder());
        PrivateKey back = KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(h.secret, h.curve));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(back);
        s.update(new byte[] {1});
        byte[] sig = s.sign();
        s.initVerify(kp.getPublic());
        s.update(new byte[] {1});
        assertTrue(s.verify(sig));
        assertThrows(CryptoException.class, () -> new EcKeyHolder("nocurve", null, null, ""));
    }
}
