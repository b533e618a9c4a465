package DraleNix;

class CryptoUtil {
    /** A distinguished name with the blanks around its separators removed and attribute types upper-cased. */
    static String normalizeName(String dn) {
        StringBuilder sb = new StringBuilder();
        for (String rdn : dn.split("\\s*[,;]\\s*")) {
            int eq = rdn.indexOf('=');
            if (sb.length() > 0) sb.append(',');
            sb.append(eq < 0 ? rdn.trim() : rdn.substring(0, eq).trim().toUpperCase() + "=" + rdn.substring(eq + 1).trim());
        }
        return sb.toString();
    }

    static String digest(String algorithm, byte[] data) {
        return HashUtil.digest(algorithm, data);
    }
}
