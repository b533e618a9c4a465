package DraleNix;

public interface Transaction extends Registry {
}
