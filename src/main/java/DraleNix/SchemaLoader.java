package DraleNix;

public interface SchemaLoader {
}
