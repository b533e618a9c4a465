package DraleNix;

public enum CacheState {
    Empty,
    Partial,
    Full
}
