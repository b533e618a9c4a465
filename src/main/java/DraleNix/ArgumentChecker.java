package DraleNix;

/** The required-input check of an operation. */
public class ArgumentChecker {
    public static void check(ApiContext ctx, String name) throws ApiException {
        if (StringUtil.isEmpty(ctx.get(name))) {
            throw new ApiException("argument", "The input '" + name + "' is required.");
        }
    }
}
