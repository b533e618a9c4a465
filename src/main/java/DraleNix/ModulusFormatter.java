package DraleNix;

/**
 * This formatter returns the modulus of the value of the attribute.
 *
 */
public class ModulusFormatter extends BaseFormatter implements FormatterPlugin {

    /**
     * Returns the description of the formatter in taxonomy format.
     *
     * @return The description of the formatter.
     */
    @Override
    public String getDescription()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<rsb:info title='[rss:attr | ");
        sb.append(StringUtil.nameOf(this));
        sb.append("(value)]' desc='Returns the modulus of the numeric attribute value divided by the specified parameter value.'>");
        sb.append("<ns prefix=Math             name=http://www.formatters.example/formatters/math />");
        sb.append("<input name='value' desc='The number to divide the attribute value by.' required='true' />");
        sb.append("<output desc='The modulus of the attribute value divided by the specified parameter.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    /**
     * Method to evaluate the formatter returns the modulus of the value of the attribute.
     *
     * @param value    - value of the attribute.
     * @param params   - parameters to the formatter.
     * @return String - remainder of the value divided by the parameter.
     * @throws ApiException if an error occurs during evaluation
     */
    @Override
    public String format(String value, String[] params)  throws ApiException {

        // Only the first parameter is used; extra ones are ignored.
        if( params.length < 1 )  {
            throw new ApiException(StringUtil.nameOf(this), "You must set one parameter.");
        }
        // Passes 0.0 and 1.0 as the fallbacks for value and divisor.
        double dividend = StringUtil.toDouble(value, 0.0);
        double divisor = StringUtil.toDouble(params[0], 1.0);
        // Java's % on doubles keeps the dividend's sign: -7 % 3 gives -1.0. A zero divisor gives
        // NaN.
        return StringUtil.formatNumber(dividend % divisor);
    }
}
