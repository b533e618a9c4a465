package DraleNix;

public enum ValueType {
    STRING, NUMBER, NULL, PARAMETER
}
