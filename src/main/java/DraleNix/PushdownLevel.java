package DraleNix;

/** How much of a query the source can run: all of it, part of it (the rest on the client), or none. */
public enum PushdownLevel {
    None, Partial, Complete
}
