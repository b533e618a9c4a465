package DraleNix;

/**
 * Enumerates the supported kinds of database.
 */
enum DatabaseType {
    /**
     * Reordering these constants changes their ordinal values.
     */
    MySQL,
    SQLServer,
    Derby,
    Oracle,
    PostgreSQL,
    AmazonRedshift,
    Generic
}
