package DraleNix;

public class SqlBuilder extends ConnectionRequest {
    private SqlDialect dialect;
    private final StringBuilder sql = new StringBuilder();

    public SqlBuilder(CommandFactory factory) {
        super(factory);
    }

    public static SqlBuilder forDialect(String name) {
        SqlBuilder builder = new SqlBuilder(null);
        builder.dialect = SqlDialect.forName(name);
        return builder;
    }

    public static SqlBuilder create() {
        return forDialect("Sqlite");
    }

    public String render(ConnectionRequest command) throws Exception {
        return dialect.toSql(command);
    }

    public SqlBuilder append(SqlCommand command) throws Exception {
        if (sql.length() > 0) {
            sql.append(";");
        }
        sql.append(dialect.toSql((ConnectionRequest) command));
        return this;
    }

    public String toSql() {
        return sql.toString();
    }
}
