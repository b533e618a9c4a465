package DraleNix;

public class OlapHierarchy extends OlapItem {
}
