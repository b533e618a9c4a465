package DraleNix;

public interface Visitable extends SqlElement {
}
