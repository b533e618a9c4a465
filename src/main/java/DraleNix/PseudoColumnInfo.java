package DraleNix;

public class PseudoColumnInfo {
}
