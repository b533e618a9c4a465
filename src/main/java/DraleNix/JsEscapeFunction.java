package DraleNix;

/**
 * Escape a JS value
 */
public class JsEscapeFunction extends BaseFormatter implements Formatter {

  /**
   * Get the template definition snippet for this Formatter.
   */
  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | jsescape([padwithquotes])]' desc='Converts the value to a JavaScript-escaped, single-line string.'>" +
        "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
        "<input name='padwithquotes' desc='Whether to pad quotes for the escaped value.' def='false' />" +
        "<output desc='A JavaScript-escaped value.'/>" +
        "</rsb:info>";
  }

  /**
   * Escape a value using a scheme applicable to JavaScript.
   */
  @Override
  public String format(String val, String[] args) throws ApiException {
    boolean padQuotes = false;
    // A case-insensitive "true" turns quoting on; any other value, or no argument, leaves it off.
    // A null first argument throws NullPointerException.
    if (args != null && args.length > 0 && "true".equals(args[0].toLowerCase()))
      padQuotes = true;
    return OsUtils.jsEscape(val, padQuotes);
  }
}
