package DraleNix;

/** Base of the SQL-string formatters, which take all their values as parameters. */
public abstract class FormatterBase extends BaseFormatter {
    public abstract String format(String[] values) throws ApiException;

    public String format(String value, String[] params) throws ApiException {
        return format(params);
    }
}
