package DraleNix;

public interface ErrorState {
    String getMessage();
}
