package DraleNix;

public interface Processor {
}
