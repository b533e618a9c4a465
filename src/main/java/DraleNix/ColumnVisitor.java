package DraleNix;

/** Receives each result column StatementAnalyzer resolves, and each column it cannot find (set handled[0] to go on). */
public interface ColumnVisitor {
    void visit(SinkHelper helper, SqlQuery table, ColumnReference column, FieldMetadata metadata) throws Exception;

    void visit(SinkHelper helper, SqlQuery table, ColumnReference column, FormatException error, boolean[] handled) throws Exception;
}
