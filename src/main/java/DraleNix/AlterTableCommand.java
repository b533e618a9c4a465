/*
 * Parses and holds an ALTER TABLE statement whose leading ALTER keyword has already been read. The
 * parsing constructor reads TABLE, an optional IF EXISTS clause and the qualified table name. It
 * then lets the factory build the table definition, and falls back to parseAlterCommand when the
 * factory gives none. parseAlterCommand peeks at the next keyword (ADD, DROP, ALTER or RENAME) and
 * returns the matching TableDefinition subtype. clone and copyFrom copy the flag and the
 * definition onto a fresh instance.
 */
package DraleNix;

public class AlterTableCommand extends ConnectionRequest {
    /**
     * Holds the result of ParserHelper.parseIfExists in the parsing constructor, or the value
     * passed to the two-argument constructor.
     */
    private boolean ifNotExists = false;
    private TableDefinition definition;

    public AlterTableCommand(CommandFactory factory) {
        super(factory);
    }

    /**
     * Builds a command directly from a ready definition with no parser; the superclass gets a null
     * factory.
     */
    public AlterTableCommand(boolean ifNotExists, TableDefinition definition) {
        super(null);

        this.ifNotExists = ifNotExists;
        this.definition = definition;
    }

    /**
     * The order of steps is fixed: TABLE, the optional IF EXISTS, the qualified name, then the
     * definition. If the factory's result is not a TableDefinition, the cast throws
     * ClassCastException.
     */
    public AlterTableCommand(Parser parser, CommandFactory factory) throws Exception {
        super(factory);

        parser.expect("TABLE");

        this.ifNotExists = ParserHelper.parseIfExists(parser);

        // Element 2 of the parsed name is the table itself, and elements 0 and 1 are the leading
        // qualifiers. The SqlQuery receives the table name for both of its last two arguments.
        String[] qualifiedName = ParserHelper.parseQualifiedName(parser, sqlDialect);
        this.tableName = qualifiedName[2];
        this.table = new SqlQuery(qualifiedName[0], qualifiedName[1],
                this.tableName, this.tableName);

        if (factory != null) {
            definition = (TableDefinition) factory.create(parser);
        }

        // Covers both a null factory and a factory that returned null.
        if (null == definition) {
            this.definition = parseAlterCommand(parser);
        }
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public TableDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(TableDefinition definition) {
        this.definition = definition;
    }

    @Override
    public Object clone() {
        // The new command starts with a null factory, and copyFrom then fills in every field.
        AlterTableCommand newCommand = new AlterTableCommand(null);
        newCommand.copyFrom(this);

        return newCommand;
    }

    @Override
    protected void copyFrom(ConnectionRequest request) {
        super.copyFrom(request);

        AlterTableCommand command = (AlterTableCommand) request;
        this.ifNotExists = command.ifNotExists;
        // Assigns the reference, so the clone and the original share one definition object.
        this.definition = command.definition;
    }

    /**
     * This local ifNotExists shadows the field. It is set only by ADD ... IF NOT EXISTS for a
     * single column and travels into AddDefinitionCommand, leaving the field unchanged.
     */
    private TableDefinition parseAlterCommand(Parser parser) throws Exception {
        boolean ifNotExists = false;
        boolean isColumn = false;

        ObjectList columns = new ObjectList();
        Token token = parser.peek();

        if (token.matches("ADD")) {
            parser.read();
            token = parser.peek();

            // This is one if/else-if chain, so after ADD COLUMN the FOREIGN, CONSTRAINT and
            // PRIMARY/UNIQUE/CHECK forms are not tried, and parsing goes straight to the column
            // definitions.
            if (token.matches("COLUMN")) {
                parser.read();
                token = parser.peek();
                isColumn = true;
            } else if (token.matches("FOREIGN")) {
                parser.read();
                parser.expect("KEY");
                parser.expect(Token.OPEN_PAREN.text);

                ObjectList localColumns = ParserHelper.parseColumnNames(parser, this);
                parser.expect(Token.CLOSE_PAREN.text);
                parser.expect("REFERENCES");

                SqlQuery rightTable = ParserHelper.parseTableName(parser, sqlDialect);
                parser.expect(Token.OPEN_PAREN.text);

                ObjectList rightColumns = ParserHelper.parseColumnNames(parser, this);
                parser.expect(Token.CLOSE_PAREN.text);

                return new ForeignKeyDefinition(localColumns, rightTable, rightColumns);
            } else if (token.matches("CONSTRAINT")) {
                parser.read();

                // The constraint name is read with the table-name parser before the constraint
                // body.
                SqlQuery tableName = ParserHelper.parseTableName(parser, sqlDialect);
                TableConstraint constraint = ParserHelper.parseConstraint(parser, this);

                return new ConstraintDefinition(tableName, constraint);
            } else if (token.matches("PRIMARY") || token.matches("UNIQUE")
                    || token.matches("CHECK")) {
                TableConstraint constraint = ParserHelper.parseConstraint(parser, this);
                return new ConstraintDefinition(constraint);
            }

            // An opening parenthesis starts a list of column definitions, and anything else is a
            // single column. For example, ADD (a INT, b INT) fills columns with two entries.
            if (token.equals(Token.OPEN_PAREN)) {
                ParserHelper.parseColumnDefinitions(parser, columns, sqlDialect);
            } else {
                if (token.matches("IF")) {
                    parser.read();
                    parser.expect("NOT");
                    parser.expect("EXISTS");

                    ifNotExists = true;
                }

                // A dialect extension gets the first try, and the generic parser is used when
                // there is no dialect or the extension returns null.
                ColumnDefinition column = sqlDialect != null ? sqlDialect.parseExtension(parser) : null;
                if (null == column) {
                    column = ParserHelper.parseColumnDefinition(parser, sqlDialect);
                }

                columns.add(column);
            }

            // isColumn records whether the COLUMN keyword was present.
            return new AddDefinitionCommand(columns, isColumn, ifNotExists);
        } else if (token.matches("DROP")) {
            parser.read();
            // Unlike the ADD branch, this consumes the keyword after DROP with read rather than
            // peek.
            token = parser.read();

            if (token.matches("COLUMN")) {
                boolean ifExists = ParserHelper.parseIfExists(parser);
                ObjectList nodes;

                // The column list may be written with or without surrounding parentheses.
                if (parser.peek().equals(Token.OPEN_PAREN)) {
                    parser.read();
                    nodes = ParserHelper.parseColumnNames(parser, this);
                    parser.expect(Token.CLOSE_PAREN.text);
                } else {
                    nodes = ParserHelper.parseColumnNames(parser, this);
                }

                // Each dropped column becomes a ColumnDefinition with only its name set.
                for (TableNode node : (ObjectList<TableNode>) nodes) {
                    ColumnDefinition column = new ColumnDefinition();
                    column.name = node.getName();

                    columns.add(column);
                }

                return new DropColumnCommand(columns, ifExists);
            } else if (token.matches("CONSTRAINT")) {
                SqlQuery tableName = ParserHelper.parseTableName(parser, sqlDialect);

                return new DropConstraintCommand(tableName);
            } else {
                // Any keyword after DROP other than COLUMN or CONSTRAINT is rejected with the
                // token text in the message.
                throw parser.error(Messages.format("Unrecognized keyword: {0}", new Object[] { token.text }));
            }
        } else if (token.matches("ALTER")) {
            parser.read();
            parser.expect("COLUMN");
            // ALTER COLUMN takes exactly one column definition.
            columns.add(ParserHelper.parseColumnDefinition(parser, sqlDialect));

            return new AlterColumnCommand(columns);
        } else if (token.matches("RENAME")) {
            parser.read();
            token = parser.peek();

            if (token.matches("COLUMN")) {
                // Consumes the COLUMN token that was just peeked. The old and new names are each
                // the text of one raw token, not a qualified name.
                parser.expect("COLUMN");

                String oldName = parser.read().text;

                parser.expect("TO");

                String newName = parser.read().text;

                return new RenameColumnCommand(new ColumnNode(oldName), new ColumnNode(newName));
            } else {
                // Without COLUMN the statement must be RENAME TO followed by a qualified table
                // name.
                parser.expect("TO");

                String[] qualifiedName = ParserHelper.parseQualifiedName(parser, sqlDialect);

                return new RenameTableCommand(new SqlQuery(qualifiedName[0], qualifiedName[1], qualifiedName[2]));
            }
        } else {
            throw parser.error(Messages.format("Unrecognized keyword: {0}", new Object[] { token.text }));
        }
    }
}
