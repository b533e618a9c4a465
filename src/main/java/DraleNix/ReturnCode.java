package DraleNix;

public enum ReturnCode {
    OK, FAILURE
}
