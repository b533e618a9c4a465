package DraleNix;

public interface ErrorState {
}
