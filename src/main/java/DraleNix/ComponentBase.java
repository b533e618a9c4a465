package DraleNix;

public abstract class ComponentBase {
}
