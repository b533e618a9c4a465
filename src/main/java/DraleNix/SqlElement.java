package DraleNix;

public interface SqlElement {
    void accept(ExpressionVisitor visitor) throws Exception;
}
