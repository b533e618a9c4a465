package DraleNix;

public enum ConnectionOption {
    AltQueryProcessor,
    CacheMetadataIndex,
    CacheMetadataProcedureParameters,
    CacheMetadataProcedures,
    CacheMetadataSchemas,
    CacheMetadataTableColumns,
    CacheMetadataTables,
    ClusterManager,
    QueryFullMetadata,
    SourceResolvesAliases,
    SourceResolvesConstantColumns,
    SourceResolvesFunctions,
    SupportNoTableQuery
}
