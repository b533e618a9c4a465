package DraleNix;

public interface SapMetadataSource
  extends ImportListener {
}
