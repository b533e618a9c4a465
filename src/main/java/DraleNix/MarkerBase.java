package DraleNix;

public interface MarkerBase {
}
