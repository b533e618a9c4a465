/*
 * Holds digest strings for a ByteSource. MD5, SHA1 and SHA256 are computed through HashUtil on
 * first request and cached in their fields.
 */
package DraleNix;

class DigestHolder {

    String md2;
    String md4;
    String md5;
    String sha1;
    String sha256;
    ByteSource source;
    boolean computed;

    public DigestHolder() {
        md2 = "";
        md4 = "";
        md5 = "";
        sha1 = "";
        sha256 = "";
        source = null;
        computed = false;
    }
    
    public String getMd5() {
        // An empty field means not yet computed; while source is null the getter keeps returning
        // the empty initial value.
        if (md5.length() == 0 && source != null) {
            md5 = HashUtil.digest("MD5", source.getData());
        }
        return md5;
    }
    
    public String getSha1() {
        if (sha1.length() == 0 && source != null) {
            sha1 = HashUtil.digest("SHA1", source.getData());
        }
        return sha1;
    }
    
    public String getSha256() {
        if (sha256.length() == 0 && source != null) {
            sha256 = HashUtil.digest("SHA256", source.getData());
        }
        return sha256;
    }

}
