package DraleNix;

public interface ExpressionVisitor {
}
