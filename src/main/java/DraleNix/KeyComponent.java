package DraleNix;

/** Legal key sizes: min to max in steps of skip (bits). */
public class KeyComponent implements Cloneable {
    int min;
    int max;
    int skip;

    KeyComponent(int min, int max, int skip) {
        this.min = min;
        this.max = max;
        this.skip = skip;
    }
}
