package DraleNix;

public interface Driver {
}
