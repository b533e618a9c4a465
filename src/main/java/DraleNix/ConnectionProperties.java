package DraleNix;

public interface ConnectionProperties {
}
