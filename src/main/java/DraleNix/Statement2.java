package DraleNix;

public interface Statement2 {
}
