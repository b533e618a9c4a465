package DraleNix;

public interface DsFactory {
}
