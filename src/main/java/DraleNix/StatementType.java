package DraleNix;

public enum StatementType {
    SELECT,
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    CREATE,
    ALTERTABLE,
    DROP,
    REPLICATE,
    CACHE,
    CHECKCACHE,
    UNKNOWN
}
