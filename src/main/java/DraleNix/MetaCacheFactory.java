package DraleNix;

public class MetaCacheFactory {
    public MetaCache create(SessionContext2 session) {
        return new MetaCache(MetaCacheFlags.DIRECT_LOOKUP);
    }
}
