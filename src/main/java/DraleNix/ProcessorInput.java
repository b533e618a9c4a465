package DraleNix;

public interface ProcessorInput {
}
