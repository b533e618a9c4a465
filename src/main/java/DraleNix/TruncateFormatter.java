package DraleNix;

/**
 * This formatter truncates the value to the number of characters specified by the parameter.
 *
 */
public class TruncateFormatter extends BaseFormatter implements FormatterPlugin {

    /**
     * Returns the description of the formatter in taxonomy format.
     *
     * @return The description of the formatter.
     */
    @Override
    public String getDescription()
    {
        return "<rsb:info title='[rss:attr | truncate(integer_count)]' desc='Truncates the attribute value to the number of characters specified by the parameter.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='count' desc='The number of characters in the resulting string.' required='true' /><output desc='The truncated string.'/></rsb:info>";
    }

    /**
     * Method to evaluate the formatter, and truncate the value of the attribute to the given length.
     *
     * @param value    - value of the attribute.
     * @param params   - parameters to the formatter.
     * @return String - truncated value for the above given inputs.
     * @throws ApiException if an error occurs during evaluation
     */
    @Override
    public String format(String value, String[] params) throws ApiException {


        // Only the first parameter is used.
        if( params.length < 1 )  {
            throw new ApiException(StringUtil.nameOf(this), "You must set one parameter.");
        }
        // Passes 1 as the fallback count.
        int length = StringUtil.toInt(params[0], 1);
        // A negative count leaves the value unchanged and 0 gives "". Truncating "abcdef" to 3
        // gives "abc"; shorter values are returned as they are.
        if( length >= 0 && value.length() > length )  {
            value = value.substring( 0, length );
        }
        return value;
    }
}
