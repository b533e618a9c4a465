package DraleNix;

public interface Condition {
}
