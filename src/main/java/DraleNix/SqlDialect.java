package DraleNix;

import java.util.HashMap;
import java.util.Map;

public class SqlDialect {
    private static final Map<String, SqlDialect> DIALECTS = new HashMap<String, SqlDialect>();

    static {
        DIALECTS.put("postgresql", new PostgreSQLDialect());
    }

    public static synchronized SqlDialect forName(String name) {
        SqlDialect dialect = DIALECTS.get(name.toLowerCase());
        return dialect != null ? dialect : new SqlDialect();
    }

    public String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public String quoteTable(SqlQuery table) {
        StringBuilder sb = new StringBuilder();
        if (table.getCatalog() != null) {
            sb.append(quote(table.getCatalog())).append('.');
        }
        if (table.getSchema() != null) {
            sb.append(quote(table.getSchema())).append('.');
        }
        return sb.append(quote(table.getName())).toString();
    }

    public ColumnDefinition parseExtension(Parser parser) throws Exception {
        return null;
    }

    public String quoteIdentifier(Token token) throws Exception {
        return token.text;
    }

    public AbstractAlterAction parseAlterAction(StringScanner scanner) throws Exception {
        throw new ApiException("SqlDialect", "Unrecognized alter table action: " + scanner.peek().text);
    }

    public ColumnInfo parseColumnDefinition(StringScanner scanner) throws Exception {
        return SqlSyntax.parseColumnDefinition(scanner, null, this);
    }

    public String formatExpression(Expression expression) throws Exception {
        throw new NotSupportedException("Writing expressions needs the SQL engine.");
    }

    public String formatColumnDefinition(ColumnInfo column) throws Exception {
        StringBuilder sb = new StringBuilder(quote(column.name)).append(' ').append(column.dataType);
        if (!StringUtil.isEmpty(column.length)) {
            sb.append('(').append(column.length);
            if (!StringUtil.isEmpty(column.scale)) {
                sb.append(',').append(column.scale);
            }
            sb.append(')');
        }
        if (!StringUtil.isEmpty(column.defaultValue)) {
            sb.append(" DEFAULT ").append(column.defaultValue);
        }
        return sb.toString();
    }

    public String formatPrimaryKey(ObjectList<ColumnInfo> columns) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ColumnInfo column : columns) {
            if (column.primaryKey) {
                sb.append(sb.length() > 0 ? ", " : "").append(quote(column.name));
            }
        }
        return sb.length() > 0 ? "PRIMARY KEY(" + sb + ")" : "";
    }

    public String formatAlterAction(AbstractAlterAction action) throws Exception {
        ObjectList columns = action.getColumns();
        switch (action.getAction()) {
            case ADD_COLUMN:
                return " ADD COLUMN " + formatColumnDefinition((ColumnInfo) columns.get(0));
            case ALTER_COLUMN:
                return " ALTER COLUMN " + formatColumnDefinition((ColumnInfo) columns.get(0));
            case DROP_COLUMN:
                return " DROP COLUMN " + quote(((ColumnInfo) columns.get(0)).name);
            case RENAME_TABLE:
                return " RENAME TO " + quote(((RenameTableCommand) action).getTable().getName());
            case RENAME_COLUMN:
                RenameColumnCommand rename = (RenameColumnCommand) action;
                return " RENAME COLUMN " + quote(rename.getOldColumn().getColumnName()) + " TO "
                        + quote(rename.getNewColumn().getColumnName());
            default:
                throw new NotSupportedException("The alter action " + action.getAction() + " is not supported.");
        }
    }

    @SuppressWarnings("unchecked")
    public String toSql(ConnectionRequest command) throws Exception {
        if (command instanceof CreateTableCommand) {
            StringBuilder sb = new StringBuilder("CREATE ");
            String scope = ((CreateTableCommand) command).getTableScope();
            if (!StringUtil.isEmpty(scope)) {
                sb.append(scope).append(' ');
            }
            sb.append("TABLE ").append(quoteTable(command.getTable())).append(" (");
            ObjectList<ColumnInfo> columns = (ObjectList) command.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(formatColumnDefinition(columns.get(i)));
            }
            String key = formatPrimaryKey(columns);
            if (!key.isEmpty()) {
                sb.append(", ").append(key);
            }
            return sb.append(')').toString();
        }
        if (command instanceof DropTableCommand) {
            return "DROP TABLE " + quoteTable(command.getTable());
        }
        if (command instanceof AlterTableCommand) {
            return "ALTER TABLE " + quoteTable(command.getTable())
                    + formatAlterAction(((AlterTableCommand) command).getDefinition());
        }
        if (command instanceof SqlBuilder) {
            StringBuilder names = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (Object item : command.getColumns()) {
                ColumnNode column = (ColumnNode) item;
                names.append(names.length() > 0 ? ", " : "").append(quote(column.getColumnName()));
                values.append(values.length() > 0 ? ", " : "").append("?");
            }
            return "INSERT INTO " + quoteTable(command.getTable()) + " (" + names + ") VALUES (" + values + ")";
        }
        if (command.getText() != null) {
            return command.getText();
        }
        throw new NotSupportedException("Rendering " + command.getClass().getSimpleName() + " is not supported.");
    }
}
