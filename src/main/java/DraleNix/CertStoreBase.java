package DraleNix;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

/** Certificate entries and their X.509 fields (read with the JDK's X509Certificate). */
abstract class CertStoreBase {
    protected Vector<CertEntry> entries = new Vector<>();
    protected String selectedSubject = "";
    protected byte[] selectedCertificate;

    protected byte[] getEncoded(CertificateChoice c) {
        return c.certificate != null ? c.certificate.getEncoded() : c.extendedCertificate.getEncoded();
    }

    private X509Certificate x509(CertificateChoice c) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(getEncoded(c)));
        } catch (Exception e) {
            throw new DecodeException(271, "Error decoding certificate: " + DecodeException.describe(e));
        }
    }

    private static String date(java.util.Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    protected String getSubject(CertificateChoice c) { return x509(c).getSubjectX500Principal().getName(); }
    protected String getIssuer(CertificateChoice c) { return x509(c).getIssuerX500Principal().getName(); }
    protected String getVersion(CertificateChoice c) { return String.valueOf(x509(c).getVersion()); }
    protected String getSerialNumber(CertificateChoice c) { return x509(c).getSerialNumber().toString(16); }
    protected String getValidFrom(CertificateChoice c) { return date(x509(c).getNotBefore()); }
    protected String getValidTo(CertificateChoice c) { return date(x509(c).getNotAfter()); }
    protected String getSignatureAlgorithm(CertificateChoice c) { return x509(c).getSigAlgOID(); }
    protected String getPublicKeyAlgorithm(CertificateChoice c) { return x509(c).getPublicKey().getAlgorithm(); }
    protected String getPublicKey(CertificateChoice c) { return HexUtil.toHex(x509(c).getPublicKey().getEncoded()); }

    /** The OIDs of the certificate's extensions, comma-separated. */
    protected String getExtensions(CertificateChoice c) {
        X509Certificate x = x509(c);
        TreeSet<String> oids = new TreeSet<>();
        if (x.getCriticalExtensionOIDs() != null) oids.addAll(x.getCriticalExtensionOIDs());
        if (x.getNonCriticalExtensionOIDs() != null) oids.addAll(x.getNonCriticalExtensionOIDs());
        return String.join(",", oids);
    }
}
