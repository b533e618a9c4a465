/*
 * Exposes ProcessorBase, built over a given TableProcessor, as a Processor.
 */
package DraleNix;

class ProcessorWrapper extends ProcessorBase<ProcessorInput, ProcessorOutput, ProcessorState> implements Processor
{
    public ProcessorWrapper(TableProcessor pluginTableProcessor)
    {
        super(pluginTableProcessor);
    }
}
