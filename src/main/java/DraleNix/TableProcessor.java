package DraleNix;

public interface TableProcessor {
}
