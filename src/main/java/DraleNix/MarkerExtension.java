package DraleNix;

public interface MarkerExtension extends MarkerBase {
	
}
