package DraleNix;

public interface BulkCopier {
    void setTable(SqlQuery table);

    String getTableName();

    void setColumns(FieldMetadata[] columns);

    FieldMetadata[] getColumns();

    void load(RowSource rows) throws Exception;

    default void setTarget(SqlQuery table) {
        setTable(table);
    }

    default void setColumnMap(FieldMetadata[] columns) {
        setColumns(columns);
    }

    default FieldMetadata[] getColumnMap() {
        return getColumns();
    }

    default void write(ChunkSource rows) throws Exception {
        load(rows);
    }
}
