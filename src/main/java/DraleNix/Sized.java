package DraleNix;

/**
 * Something that reports a size.
 */
interface Sized {

    /**
     * @return the size.
     */
    int size();
}
