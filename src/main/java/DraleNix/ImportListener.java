package DraleNix;

public interface ImportListener {
}
