package DraleNix;

public class MetaCacheFactory {
    public MetaCache create(EngineConnection session) {
        MetaCache cache = new MetaCache(MetaCacheFlags.DIRECT_LOOKUP);
        cache.schemas = new SchemaCache(session instanceof ConnectionRef ? (ConnectionRef) session : null);
        cache.duration = session.getIntProperty("schemacacheduration", 3600);
        return cache;
    }
}
