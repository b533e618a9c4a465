/*
 * A mutable holder that pairs a name with a ServedDataSource through public fields.
 */
package DraleNix;

final class NamedEntry {
    public String name;
    public ServedDataSource value;
}
