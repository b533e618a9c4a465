package DraleNix;

public interface CacheManager {
}
