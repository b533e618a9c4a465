package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import org.junit.jupiter.api.Test;

class TlsSecurityParametersTest {
    static final byte[] MSG = "handshake messages".getBytes(StandardCharsets.US_ASCII);

    static KeyPair pair(String alg, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        if (bits > 0) g.initialize(bits);
        return g.generateKeyPair();
    }

    static TlsSecurityParameters params(int version, int hashIndex, KeyPair kp) {
        TlsSecurityParameters p = new TlsSecurityParameters();
        p.protocolVersion = (short) version;
        p.handshakeHashIndex = hashIndex;
        if (kp != null) p.localCertificate = p.certificate = new TlsCertificate(kp.getPublic(), kp.getPrivate());
        return p;
    }

    static byte[] sha(String alg, byte[] b) throws Exception {
        return MessageDigest.getInstance(alg).digest(b);
    }

    static boolean jdkVerify(String alg, KeyPair kp, byte[] sig) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initVerify(kp.getPublic());
        s.update(MSG);
        return s.verify(sig);
    }

    @Test
    void versionsAndHandshakeHashes() throws Exception {
        TlsSecurityParameters p = params(771, 1, null);
        assertTrue(p.isTls12() && p.isTls11OrLater() && !p.isTls13() && !p.isSsl3());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HexUtil.toHex(p.computeHandshakeHash("abc".getBytes())));
        p.handshakeHashIndex = 0;
        assertEquals("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d", HexUtil.toHex(p.computeHandshakeHash("abc".getBytes())));
        p.handshakeHashIndex = 5;
        assertEquals(276, assertThrows(CryptoException.class, () -> p.computeHandshakeHash(MSG)).getCode());
        assertEquals("client finished", new String(p.getCertVerifyLabel(true), StandardCharsets.US_ASCII));
        p.setKeyMaterial(new byte[] {1}, new byte[] {2});
        assertTrue(p.isWriteStateReady());
        assertArrayEquals(new byte[] {1}, p.writeState.key);
    }

    @Test
    void tls13CertificateVerifyWithEd25519AndRsaPss() throws Exception {
        KeyPair ed = pair("Ed25519", 0);
        TlsSecurityParameters p = params(772, 1, ed);
        p.signatureScheme = 2055;
        byte[] content = p.computeCertificateVerify(MSG, true);
        byte[] expected = new byte[64 + 33 + 1 + 32];
        java.util.Arrays.fill(expected, 0, 64, (byte) 0x20);
        System.arraycopy("TLS 1.3, client CertificateVerify".getBytes(StandardCharsets.US_ASCII), 0, expected, 64, 33);
        System.arraycopy(sha("SHA-256", MSG), 0, expected, 98, 32);
        assertArrayEquals(expected, content);
        byte[] sig = p.signData(content);
        assertTrue(p.verifySignature(content, sig, ""));
        assertFalse(p.verifySignature(MSG, sig, ""));

        KeyPair rsa = pair("RSA", 2048);
        TlsSecurityParameters r = params(772, 1, rsa);
        r.signatureScheme = r.cipherSuite = 2052;
        byte[] pssSig = r.signData(sha("SHA-256", MSG));
        Signature s = Signature.getInstance("RSASSA-PSS");
        s.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        s.initVerify(rsa.getPublic());
        s.update(MSG);
        assertTrue(s.verify(pssSig));
        assertTrue(r.verifySignature(sha("SHA-256", MSG), pssSig, "SHA256"));
    }

    @Test
    void tls12SignaturesVerifyWithJdk() throws Exception {
        KeyPair rsa = pair("RSA", 1024), ec = pair("EC", 256), dsa = pair("DSA", 1024);
        TlsSecurityParameters r = params(771, 1, rsa);
        byte[] sig = r.signData(sha("SHA-256", MSG));
        assertTrue(jdkVerify("SHA256withRSA", rsa, sig));
        assertTrue(r.verifySignature(sha("SHA-256", MSG), sig, "SHA256"));
        assertTrue(jdkVerify("SHA256withECDSA", ec, params(771, 1, ec).signData(sha("SHA-256", MSG))));
        TlsSecurityParameters d = params(770, 0, dsa);
        byte[] dsig = d.signData(sha("SHA-1", MSG));
        assertTrue(jdkVerify("SHA1withDSA", dsa, dsig));
        assertTrue(d.verifySignature(sha("SHA-1", MSG), dsig, "SHA1"));
    }

    @Test
    void rsaPremasterPlainAndExport() throws Exception {
        KeyPair rsa = pair("RSA", 1024);
        byte[] pm = new byte[48];
        pm[0] = 3;
        pm[1] = 3;
        HandshakeWriter w = new HandshakeWriter();
        params(771, 1, rsa).writeEncryptedPremaster(pm, w);
        byte[] msg = w.toByteArray();
        assertEquals(128, ((msg[0] & 0xff) << 8) | (msg[1] & 0xff));
        assertArrayEquals(pm, params(771, 1, rsa).decryptPremaster(ByteUtil.copyRange(msg, 2, 128)));

        TlsSecurityParameters client = params(769, 0, rsa), server = params(769, 0, rsa);
        server.readState.state = new CipherState(3, false, true);
        client.setCachedRsaKey(TlsSecurityParameters.getOrGenerateRsaKey());
        HandshakeWriter we = new HandshakeWriter();
        client.writeEncryptedPremaster(pm, we);
        assertEquals(64 + 2, we.toByteArray().length);
        assertArrayEquals(pm, server.decryptPremaster(ByteUtil.copyRange(we.toByteArray(), 2, 64)));
        assertEquals(512, server.getKeyBitLength());
        KeyPair ec = pair("EC", 256);
        assertEquals(278, assertThrows(CryptoException.class, () -> params(771, 1, ec).writeEncryptedPremaster(pm, new HandshakeWriter())).getCode());
    }

    @Test
    void prfMatchesOpenssl() throws Exception {
        byte[] secret = HexUtil.decode("9bbe436ba940f017b17652849a71db35"), seed = HexUtil.decode("a0ba9f936cda311827a6f796ffd5198c");
        byte[] label = "test label".getBytes(StandardCharsets.US_ASCII);
        // openssl kdf -keylen 100 -kdfopt digest:SHA256 -kdfopt hexsecret:.. -kdfopt seed:"test label" -kdfopt hexseed:.. TLS1-PRF
        assertEquals("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a46b4e14baf9af0fa022f7077def"
            + "17abfd3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110fff70187347b66",
            HexUtil.toHex(params(771, 1, null).encryptWithNonce(secret, label, seed, 100)));
        // digest:MD5-SHA1, 40 bytes
        assertEquals("661740e6f98bc901efd2738502a71c03f76dd2f86298549b1148eff06714cf0f6b7c532cd8c69f15",
            HexUtil.toHex(params(770, 0, null).encryptWithNonce(secret, label, seed, 40)));
    }
}
