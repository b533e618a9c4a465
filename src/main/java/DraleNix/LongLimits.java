/*
 * Three static long fields holding 0, -1 and 1; they are not final, so any code can reassign them.
 */
package DraleNix;

class LongLimits {
    public static long ZERO = 0;
    public static long MINUS_ONE = -1;
    public static long ONE = 1;
}
