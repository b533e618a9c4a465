package DraleNix;

interface SourceFactory {
    SourceEntry entryFor(Object item);
}
