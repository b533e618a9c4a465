package DraleNix;

public class WildcardColumn {
}
