package DraleNix;

/** The database a remoting server connection reads. */
public interface DatabaseHandler {
    SchemaEntry getSchema(String name) throws Exception;
}
