package DraleNix;

public interface MetadataSource {
}
