package DraleNix;

public class ProcessorBase<I extends ProcessorInput, O extends ProcessorOutput, S extends ProcessorState> {
    protected final TableProcessor processor;

    public ProcessorBase(TableProcessor processor) {
        this.processor = processor;
    }
}
