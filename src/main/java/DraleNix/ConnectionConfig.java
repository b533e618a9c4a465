package DraleNix;

public interface ConnectionConfig {
}
