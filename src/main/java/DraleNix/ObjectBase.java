package DraleNix;

/**
 * Abstract base class with a protected constructor.
 */
public abstract class ObjectBase {
    /**
     * The class is abstract and the constructor protected, so only subclasses create instances.
     */
    protected ObjectBase() {

    }
}
