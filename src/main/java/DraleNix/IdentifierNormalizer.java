package DraleNix;

public final class IdentifierNormalizer {
    private IdentifierNormalizer() {
    }

    public static String normalize(String name, IdentifierQuoter quoter) {
        return name != null && quoter.isQuoted(name) ? quoter.unquote(name) : name;
    }
}
