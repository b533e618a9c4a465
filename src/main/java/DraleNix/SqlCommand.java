package DraleNix;

public interface SqlCommand {
}
