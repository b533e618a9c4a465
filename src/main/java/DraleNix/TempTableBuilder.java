package DraleNix;

public final class TempTableBuilder {
    private TempTableBuilder() {
    }

    public static void create(ConnectionProvider provider, SqlQuery table, FieldMetadata[] columns, String scope,
            String dialect) throws Exception {
        ObjectList definitions = new ObjectList();
        for (FieldMetadata column : columns) {
            ColumnDefinition definition = ColumnDefinitionFactory.fromMeta(column);
            definition.temporary = true;
            definitions.add(definition);
        }
        CreateTableCommand command = new CreateTableCommand(null);
        command.setTableScope(scope);
        command.setTable(table);
        command.setColumns(definitions);
        provider.execute(new QueryRequest(Binding.of(SqlDialect.forName(dialect == null ? "Sqlite" : dialect)
                .toSql(command)), 1), null, 0);
    }
}
