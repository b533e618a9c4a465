/*
 * Adapts the generic SQL dialect to PostgreSQL for ALTER TABLE actions, column definitions,
 * primary keys and the NEGATE operator. parseAlterAction reads ADD, ALTER, DROP and RENAME clauses
 * from a StringScanner into action objects. formatAlterAction writes those actions back as text
 * fragments that each begin with a space. Every identifier written goes through
 * IdentifierNormalizer and the shared double-quote quoter, and any input or action this class does
 * not handle is passed to SqlDialect.
 */
package DraleNix;

import java.util.Iterator;

public class PostgreSQLDialect extends SqlDialect
{
    /**
     * Shared by every formatting method, so all emitted identifiers use double quotes.
     */
    private static final IdentifierQuoter quoter = IdentifierQuoter.DOUBLE_QUOTE;

    public PostgreSQLDialect()
    {
    }

    @Override
    public String quoteIdentifier(Token token)
        throws Exception
    {
        // Quoted tokens keep their text exactly, while unquoted ones are case-folded through
        // OsUtils.foldCase.
        if(token.quoted)
            return token.text;
        else
            return OsUtils.foldCase(token.text);
    }

    @Override
    public String formatAlterAction(AbstractAlterAction action)
        throws Exception
    {
        // Only AlterableAction instances of the five types below are written here; any other
        // action or type falls through to the base dialect.
        if(action instanceof AlterableAction)
        {
            AlterableAction alterableaction = (AlterableAction)action;
            ObjectList columns = alterableaction.getColumns();
            AlterActionType actionType = alterableaction.getActionType();
            if(actionType == AlterActionType.ADD_COLUMN)
            {
                // Each column action requires exactly one column and throws otherwise.
                if(columns.size() != 1)
                    throw new ApiException("PostgreSqlDialect", "Add column action must have one column definition.");
                StringBuffer sql = new StringBuffer();
                sql.append(" ADD COLUMN");
                sql.append(" ").append(formatColumnDefinition((ColumnInfo)columns.get(0)));
                return sql.toString();
            }
            if(actionType == AlterActionType.ALTER_COLUMN)
            {
                if(columns.size() != 1)
                    throw new ApiException("PostgreSqlDialect", "Drop column action must have one column definition.");
                StringBuffer sql = new StringBuffer();
                sql.append(" ALTER COLUMN");
                ColumnInfo column = (ColumnInfo)columns.get(0);
                sql.append(" ").append(quoter.quote(IdentifierNormalizer.normalize(column.name, quoter)));
                // For type varchar with length 20 this yields SET DATA TYPE varchar(20); the scale
                // is not written.
                sql.append(" SET DATA TYPE ").append(column.dataType);
                if(!OsUtils.isEmpty(column.length))
                    sql.append("(").append(column.length).append(")");
                return sql.toString();
            }
            
            if(actionType == AlterActionType.DROP_COLUMN)
            {
                if(columns.size() != 1)
                    throw new ApiException("PostgreSqlDialect", "Drop column action must have one column definition.");
                StringBuffer sql = new StringBuffer();
                sql.append(" DROP COLUMN");
                // IF EXISTS is written only when the action carries that flag.
                if(alterableaction.isIfExists())
                    sql.append(" IF EXISTS");
                ColumnInfo column = (ColumnInfo)columns.get(0);
                sql.append(" ").append(quoter.quote(IdentifierNormalizer.normalize(column.name, quoter)));
                return sql.toString();
            }
            
            if(actionType == AlterActionType.RENAME_TABLE)
            {
                // A RENAME_TABLE action must be a RenameTableCommand, and the new name comes from
                // its table reference.
                RenameTableCommand renametable = (RenameTableCommand)alterableaction;
                StringBuffer sql = new StringBuffer();
                sql.append(" RENAME TO");
                sql.append(" ").append(quoter.quote(IdentifierNormalizer.normalize(renametable.getTable().getTableName(), quoter)));
                return sql.toString();
            }
        
            if(actionType == AlterActionType.RENAME_COLUMN)
            {
                RenameColumnCommand renamecolumn = (RenameColumnCommand)alterableaction;
                StringBuffer sql = new StringBuffer();
                sql.append(" RENAME COLUMN");
                // Only bare column names are written, so any schema or table qualifying the old
                // column is left out.
                sql.append(" ").append(quoter.quote(IdentifierNormalizer.normalize(renamecolumn.getOldColumn().getColumnName(), quoter)));
                sql.append(" TO ").append(quoter.quote(IdentifierNormalizer.normalize(renamecolumn.getNewColumn().getColumnName(), quoter)));
                return sql.toString();
            }
            
        }
        return super.formatAlterAction(action);
    }

    @Override
    public AbstractAlterAction parseAlterAction(StringScanner stringscanner)
        throws Exception
    {
        // The first token is only peeked, so when no clause matches, the base dialect sees the
        // scanner unchanged.
        Token token = stringscanner.peek();
        if(token.matches("ADD"))
        {
            ObjectList columns = new ObjectList();
            stringscanner.next();
            // COLUMN is optional, as in ADD [COLUMN] definition.
            if(stringscanner.peek().matches("COLUMN"))
                stringscanner.next();
            columns.add(parseColumnDefinition(stringscanner));
            return new AddColumnAction(columns, false, false);
        }
        
        DataTypeInfo dataType;
        if(token.matches("ALTER"))
        {
            stringscanner.next();
            // The token after ALTER is consumed; if it is COLUMN, the next token is the name.
            if((token = stringscanner.next()).matches("COLUMN"))
                token = stringscanner.next();
            ObjectList columns = new ObjectList();
            ColumnInfo column = new ColumnInfo();
            column.name = SqlSyntax.readIdentifier(token, this);
            if((token = stringscanner.peek()).matches("SET"))
            {
                stringscanner.next();
                // Accepts ALTER [COLUMN] name [SET DATA] TYPE type, and SET followed by anything
                // but DATA returns null.
                if(!stringscanner.peek().matches("DATA"))
                    return null;
                stringscanner.next();
                token = stringscanner.peek();
            }
            // TYPE is only peeked at this point and is consumed below.
            if(token.matches("TYPE"))
            {
                stringscanner.next();
                dataType = SqlSyntax.parseDataType(stringscanner, null);
                column.dataType = dataType.getName();
                // Only the first type parameter is kept, as the length; a second parameter such as
                // a scale is dropped.
                if(dataType.getParameters().length >= 1)
                    column.length = dataType.getParameters()[0];
                columns.add(column);
                return new AlterColumnAction(columns);
            }
            // Any other token after the name returns null instead of throwing.
            return null;
        }
        
        if(token.matches("DROP"))
        {
            stringscanner.next();
            if((token = stringscanner.next()).matches("COLUMN"))
                token = stringscanner.next();
            boolean ifexists;
            // Accepts DROP [COLUMN] [IF EXISTS] name, and after IF the EXISTS keyword is expected.
            if(ifexists = token.matches("IF"))
            {
                stringscanner.expect("EXISTS");
                token = stringscanner.next();
            }
            ObjectList columns = new ObjectList();
            ColumnInfo column = new ColumnInfo();
            column.name = SqlSyntax.readIdentifier(token, this);
            columns.add(column);
            return new DropColumnAction(columns, ifexists);
        }
        
        if(token.matches("RENAME"))
        {
            stringscanner.next();
            // RENAME TO name renames the table; otherwise the clause is RENAME [COLUMN]
            // qualified-name TO new-name.
            if(stringscanner.peek().matches("TO"))
            {
                stringscanner.next();
                return new RenameTableCommand(new SqlQuery(SqlSyntax.readIdentifier(stringscanner.next(), this)));
            }
            String catalog = null;
            String schema = null;
            String table = null;
            String column = null;
            if(stringscanner.peek().matches("COLUMN"))
                stringscanner.next();
            String nameParts[] = NameParser.parseQualifiedName(stringscanner, this);
            // Three parts are schema, table and column, two are table and column, and one is the
            // column alone. Catalog always stays null, and any other count throws.
            if(nameParts.length == 3)
            {
                schema = nameParts[0];
                table = nameParts[1];
                column = nameParts[2];
            } else
            if(nameParts.length == 2)
            {
                table = nameParts[0];
                column = nameParts[1];
            } else
            if(nameParts.length == 1)
                column = nameParts[0];
            else
                throw new ApiException("PostgreSQLDialect", "Invalid column name : " + OsUtils.join(",", nameParts));
            stringscanner.expect("TO");
            String newColumn = SqlSyntax.readIdentifier(stringscanner.next(), this);
            // The old column keeps its qualifiers through the SqlQuery, while the new one is a
            // bare name.
            return new RenameColumnCommand(new ColumnNode(new SqlQuery(catalog, schema, table), column), new ColumnNode(newColumn));
        }
        
        return super.parseAlterAction(stringscanner);
    }

    @Override
    public String formatColumnDefinition(ColumnInfo columninfo)
        throws Exception
    {
        StringBuilder sql = new StringBuilder();
        sql.append(quoter.quote(IdentifierNormalizer.normalize(columninfo.name, quoter)));
        // Without auto-increment, the type is written with its length and scale. With it, integer
        // becomes serial and bigint becomes bigserial, ignoring case, and length and scale are not
        // written; any other type throws.
        if(OsUtils.isEmpty(columninfo.autoIncrement))
        {
            sql.append(" ").append(SqlSyntax.formatDataType(columninfo.dataType, columninfo.length, columninfo.scale));
        } else
        {
            if(OsUtils.equalsIgnoreCase(columninfo.dataType, "integer"))
            {
                sql.append(" serial");
            } else
            {
                if(OsUtils.equalsIgnoreCase(columninfo.dataType, "bigint"))
                {
                    sql.append(" bigserial");
                } else
                {
                    throw new ApiException("PostgreSQLDialect", "The datatype \"" + columninfo.dataType + "\" does not support auto increment.");
                }
            }
        }
        
        // The default value is appended as given, without quoting.
        if(!OsUtils.isEmpty(columninfo.defaultValue))
            sql.append(" DEFAULT ").append(columninfo.defaultValue);
        return sql.toString();
    }

    @Override
    public String formatPrimaryKey(ObjectList<ColumnInfo> columns)
        throws Exception
    {
        StringBuilder sql = new StringBuilder();
        Iterator iterator = columns.iterator();
        // Collects the quoted names of primary key columns, comma separated, so id and code give
        // PRIMARY KEY(id, code) with each name quoted. When no column is flagged, the base dialect
        // decides.
        do
        {
            if(!iterator.hasNext())
                break;
            ColumnInfo column;
            if((column = (ColumnInfo)iterator.next()).primaryKey)
            {
                if(sql.length() > 0)
                    sql.append(", ");
                sql.append(quoter.quote(IdentifierNormalizer.normalize(column.name, quoter)));
            }
        } while(true);
        if(sql.length() > 0)
        {
            sql.insert(0, "PRIMARY KEY(");
            sql.append(")");
            return sql.toString();
        } else
        {
            return super.formatPrimaryKey(columns);
        }
    }

    @Override
    public ColumnInfo parseColumnDefinition(StringScanner stringscanner)
        throws Exception
    {
        // Delegates to the shared column parser with this dialect.
        return SqlSyntax.parseColumnDefinition(stringscanner, null, this);
    }

    @Override
    public String formatExpression(Expression expression)
        throws Exception
    {
        Locator locator;
        if(expression instanceof Locator)
        {
            // Only a Locator named NEGATE, ignoring case, is formatted here, using bracket
            // parameters set to the double-quote quoter; everything else goes to the base dialect.
            if(OsUtils.equalsIgnoreCase((locator = (Locator)expression).getName(), "NEGATE"))
            {
                BracketParams bracketparams = BracketParams.create(this);
                bracketparams.setQuoter(quoter);
                return SqlSyntax.formatOperator(locator, bracketparams);
            }
        }
        return super.formatExpression(expression);
    }
}
