package DraleNix;

public enum MetadataKind {
    Schemas,
    Catalogs,
    Tables,
    Columns,
    Procedures,
    SpParameters,
    Indexes
}
