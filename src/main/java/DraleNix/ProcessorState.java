package DraleNix;

public interface ProcessorState {
}
