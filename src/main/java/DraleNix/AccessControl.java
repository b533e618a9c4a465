package DraleNix;

/** The privileges of the users on a schema. */
public final class AccessControl {
    private final SchemaEntry schema;

    private AccessControl(SchemaEntry schema) {
        this.schema = schema;
    }

    public static AccessControl forSchema(SchemaCatalog catalog, SchemaEntry schema) {
        return new AccessControl(schema);
    }

    public boolean isGranted(String user, MysqlPrivilege privilege) {
        return schema != null && schema.hasPrivilege(user, privilege);
    }
}
