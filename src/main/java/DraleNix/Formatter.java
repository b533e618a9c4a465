package DraleNix;

/** A template formatter: [attr | name(params)] applies format to the attribute value. */
public interface Formatter {
    String getDescription();

    String format(String value, String[] params) throws ApiException;
}
