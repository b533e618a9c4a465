/*
 * Names three completion levels, Complete, None and Partial, with no data or behavior of their
 * own.
 */
package DraleNix;

public enum CompletionState {
    Complete,
    None,
    Partial;
}
