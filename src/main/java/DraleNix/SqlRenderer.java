package DraleNix;

public class SqlRenderer {
    private IdentifierCase identifierCase = new IdentifierCase("\"", "\"");
    private ConnectionRequest request;

    public static SqlRenderer create() {
        return new SqlRenderer();
    }

    public void setIdentifierCase(IdentifierCase identifierCase) {
        this.identifierCase = identifierCase;
    }

    public void setRequest(ConnectionRequest request) {
        this.request = request;
    }

    public String render() throws Exception {
        if (request == null) {
            throw new NotSupportedException("There is no statement to render.");
        }
        return request.getText() != null ? request.getText() : SqlDialect.forName("Sqlite").toSql(request);
    }

    public String renderIdentifier(SqlQuery table) {
        StringBuilder sb = new StringBuilder();
        if (table.getCatalog() != null) {
            sb.append(identifierCase.applyCase(table.getCatalog())).append('.');
        }
        if (table.getSchema() != null) {
            sb.append(identifierCase.applyCase(table.getSchema())).append('.');
        }
        return sb.append(identifierCase.applyCase(table.getName())).toString();
    }
}
