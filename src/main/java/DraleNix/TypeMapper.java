package DraleNix;

public interface TypeMapper {
}
