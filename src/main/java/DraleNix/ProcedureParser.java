package DraleNix;

/** Runs a sub-operation on a child context whose input is item; each row it pushes goes to the handler. */
public interface ProcedureParser {
    void execute(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException;
}
