package DraleNix;

public interface RfcTableParam {
}
