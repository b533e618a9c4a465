package DraleNix;

public enum LiteralType {
    NULL, STRING, NUMBER
}
