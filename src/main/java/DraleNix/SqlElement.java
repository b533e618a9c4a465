package DraleNix;

public interface SqlElement {
}
