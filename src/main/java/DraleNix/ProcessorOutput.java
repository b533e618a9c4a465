package DraleNix;

public interface ProcessorOutput {
}
