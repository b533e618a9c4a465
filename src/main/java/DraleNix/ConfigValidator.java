package DraleNix;

public class ConfigValidator {
    public static void requireValue(ApiContext ctx, String name) throws ApiException {
        ArgumentChecker.check(ctx, name);
    }
}
