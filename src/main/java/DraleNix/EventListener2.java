package DraleNix;

public interface EventListener2 {
}
