package DraleNix;

public final class ExpressionUtil {
    private ExpressionUtil() {
    }

    public static boolean isConstant(Expression e) {
        return e instanceof Constant;
    }
}
