package DraleNix;

public abstract class EntityBase {
}
