package DraleNix;

/**
 * An SAP operation: a descriptor and one run method on an ApiContext. The classes name their run method differently
 * (readTable, execute, populate, search, createSchema); OpRegistry.run calls the one a class has.
 */
public interface MetaDataSource {
    default String getName() { return ""; }
    default String getSummary() { return ""; }
    default String getCategory() { return ""; }
    default String getDescription() { return ""; }
    default String getSchemaPrefix() { return ""; }
    default void execute(ApiContext ctx) throws ApiException { }
    default void readTable(ApiContext ctx) throws ApiException { }
    default void populate(ApiContext ctx) throws ApiException { }
    default void search(ApiContext ctx) throws ApiException { }
    default void createSchema(ApiContext ctx) throws ApiException { }
}
