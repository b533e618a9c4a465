package DraleNix;

/** Runs a sub-operation on a child context whose input is item; each row it pushes goes to the handler. */
public interface ProcedureParser {
    void execute(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException;

    default void parse(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException { execute(op, item, h); }
    default void executeCommand(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException { execute(op, item, h); }
    default void startReader(MetaDataSource op, OutputSink item, ReadHandler h) throws ApiException { execute(op, item, h); }
    default void parseRoutine(MetaDataSource op, OutputSink item) throws ApiException { execute(op, item, null); }
}
