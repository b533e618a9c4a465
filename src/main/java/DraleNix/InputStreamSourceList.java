/*
 * Typed view over ItemList that casts each stored item to InputStreamSource.
 */
package DraleNix;

/**
 * List of InputStreamSources.
 */
class InputStreamSourceList extends ItemList {
    public InputStreamSource getSource(int index) {
        return (InputStreamSource) (items.get(index));
    }
}
