package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pkcs7AndDerTest {
    static void openssl(Path dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "openssl";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    static byte[] der(Path pem) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(pem))).getEncoded();
    }

    @Test
    void p7bBundleLoadSelectLeafAndRebuild(@TempDir Path dir) throws Exception {
        String ec = "ec_paramgen_curve:P-256";
        openssl(dir, "req", "-x509", "-newkey", "ec", "-pkeyopt", ec, "-nodes", "-subj", "/CN=Root", "-keyout", "ca.key", "-out", "ca.pem", "-days", "2");
        openssl(dir, "req", "-new", "-newkey", "ec", "-pkeyopt", ec, "-nodes", "-subj", "/CN=Leaf/O=Acme", "-keyout", "l.key", "-out", "l.csr");
        Files.writeString(dir.resolve("ext.cnf"), "subjectAltName=DNS:leaf.example\n");
        openssl(dir, "x509", "-req", "-in", "l.csr", "-CA", "ca.pem", "-CAkey", "ca.key", "-set_serial", "4660", "-extfile", "ext.cnf",
            "-out", "leaf.pem", "-days", "2");
        openssl(dir, "crl2pkcs7", "-nocrl", "-certfile", "ca.pem", "-certfile", "leaf.pem", "-out", "c.p7b");
        openssl(dir, "crl2pkcs7", "-nocrl", "-certfile", "ca.pem", "-certfile", "leaf.pem", "-outform", "DER", "-out", "c.der");
        byte[] leaf = der(dir.resolve("leaf.pem")), ca = der(dir.resolve("ca.pem"));

        Pkcs7CertStore store = new Pkcs7CertStore();
        store.addChain(11, dir.resolve("c.p7b").toString().getBytes(StandardCharsets.UTF_8), null);
        assertArrayEquals(leaf, store.findLeafCertificate());
        CertificateInfo info = store.selectCertificate("o=acme, cn=leaf", null);
        assertEquals("O=Acme,CN=Leaf", info.getSubject());
        assertEquals("CN=Root", info.getIssuer());
        assertEquals("1234", info.getSerialNumber());
        assertEquals("3", info.getVersion());
        assertTrue(info.getExtensions().contains("2.5.29.17"), info.getExtensions());
        assertEquals(HashUtil.digest("SHA1", leaf), info.getThumbprintSha1());
        assertTrue(info.getValidFrom().compareTo(info.getValidTo()) < 0);
        assertArrayEquals(ca, store.selectCertificate("Root", null).getPayload());
        assertThrows(DecodeException.class, () -> store.selectCertificate("Nobody", null));

        Pkcs7CertStore derStore = new Pkcs7CertStore();
        derStore.addChain(0, Files.readAllBytes(dir.resolve("c.der")), null);
        assertArrayEquals(leaf, derStore.findLeafCertificate());

        ContentInfo ci = Pkcs7CertStore.createEmptyContainer();
        Pkcs7CertStore.addCertificate(ci, ca);
        Pkcs7CertStore.addCertificate(ci, leaf);
        BerBuffer out = new BerBuffer();
        ci.encodeContent(out);
        assertArrayEquals(Files.readAllBytes(dir.resolve("c.der")), out.toByteArray());
    }

    @Test
    void ecPublicKeyInfoMatchesJdkEncoding() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        byte[] spki = g.generateKeyPair().getPublic().getEncoded();
        EcPublicKeyInfo k = new EcPublicKeyInfo();
        k.curveOid = "1.2.840.10045.3.1.7";
        k.publicKeyBytes = ByteUtil.copyRange(spki, spki.length - 65, 65);
        ASN1Encoder enc = new ASN1Encoder();
        k.encode(enc);
        assertArrayEquals(spki, enc.toByteArray());
    }

    @Test
    void generalNamesDecodeAndEncode() {
        SubjectAltNameExtension ip = new SubjectAltNameExtension();
        assertEquals(6, ip.decodeValue(HexUtil.decode("8704c0a80001"), 0));
        assertEquals("192.168.0.1", ip.value);
        assertEquals(7, ip.decodedTag);
        DerWriter w = new DerWriter();
        ip.encodeValue(w);
        assertEquals("8704c0a80001", HexUtil.toHex(w.toByteArray()));
        SubjectAltNameExtension upn = new SubjectAltNameExtension();
        upn.decodeValue(HexUtil.decode("a013060a2b060104018237140203a0050c03754078"), 0);
        assertEquals("u@x", upn.value);
        SubjectAltNameExtension dns = new SubjectAltNameExtension();
        dns.decodeValue(HexUtil.decode("820b6578616d706c652e6f7267"), 0);
        assertEquals("example.org", dns.value);
        assertThrows(DecodeException.class, () -> new SubjectAltNameExtension().decodeValue(HexUtil.decode("830100"), 0));
    }

    @Test
    void algorithmIdentifiersIntegersAndSets() {
        byte[] sha256Rsa = HexUtil.decode("300d06092a864886f70d01010b0500");
        SignatureParamsDecoder a = new SignatureParamsDecoder();
        assertEquals(15, a.decode(sha256Rsa, 0));
        assertEquals("1.2.840.113549.1.1.11", a.algorithm.algorithmOid);
        Asn1Writer w = new Asn1Writer();
        a.encodeTo(w);
        assertArrayEquals(sha256Rsa, w.toByteArray());
        byte[] pss = HexUtil.decode("304106092a864886f70d01010a3034a00f300d06096086480165030402010500a11c301a06092a864886f70d010108"
            + "300d06096086480165030402010500a203020120");
        SignatureParamsDecoder p = new SignatureParamsDecoder();
        p.decode(pss, 0);
        assertTrue(p.nested instanceof PssParameters);
        Asn1Writer pw = new Asn1Writer();
        p.encodeTo(pw);
        assertArrayEquals(pss, pw.toByteArray());
        SignatureParamsDecoder bare = new SignatureParamsDecoder();
        bare.decode(HexUtil.decode("300706052b0e03021a"), 0);
        assertFalse(bare.nested.isPresent());

        IntegerField i = new IntegerField();
        i.decode(HexUtil.decode("0202ff7f"));
        assertEquals(-129, i.value);
        PacketWriter pwr = new PacketWriter();
        i.writeTo(pwr);
        assertEquals("0202ff7f", HexUtil.toHex(pwr.toByteArray()));
        assertThrows(DecodeException.class, () -> new IntegerField().decode(HexUtil.decode("02050100000000")));

        byte[] rdn = HexUtil.decode("310d300b06035504030c044c656166");
        RdnSequence r = new RdnSequence();
        r.decode(rdn);
        AsnEncoder re = new AsnEncoder();
        r.encode(re);
        assertArrayEquals(rdn, re.toByteArray());
        r.items.add(new AsnElement());
        assertEquals(222, assertThrows(DecodeException.class, () -> r.encode(new AsnEncoder())).getCode());

        CertificateChoice c = new CertificateChoice();
        assertEquals(2, c.decode(HexUtil.decode("3000"), 0));
        assertEquals(2, c.decode(HexUtil.decode("3000"), 0)); // decoding again keeps the chosen alternative
        assertNotNull(c.certificate);
        assertThrows(DecodeException.class, () -> new CertificateChoice().decode(HexUtil.decode("0400"), 0));
    }
}
