package DraleNix;

public interface Configuration {
}
