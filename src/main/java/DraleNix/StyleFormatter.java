/*
 * Wraps an attribute value in an HTML span styled by the first parameter, escaping both so their
 * quotes and angle brackets appear as text.
 */
package DraleNix;

/** Formatter that wraps the attribute value in a span with the given style. */
public class StyleFormatter extends BaseFormatter implements Formatter {
	
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | " + StringUtil.nameOf(this)
				+ "(style)]' desc='Adds style to the string represented by "
                + "the attribute value.'>"
				+ "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />"
				+ "<input  name='style' desc='The style to apply"
				+ " to the string represented by the attribute value.' required='true' />"
				+ "<output desc='The string after the style was added.' />"
				+ "</rsb:info>";
	}
	
	/*
	 * Wraps the value in a span using the first parameter as the style.
	 */
    @Override
    public String format(String value, String[] parameters) throws FormatException {
		// Parameters after the first are ignored; having none is an error.
		if (parameters.length < 1) {
			throw new FormatException(StringUtil.nameOf(this), "You must set one parameter.");
		}
		return ("<span style=\"" + escapeHtml(parameters[0]) + "\">" + escapeHtml(value) + "</span>");
	}

	static String escapeHtml(String text) {
		// Null becomes an empty string, so the span body is empty instead of holding the text
		// null.
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				// Each character is mapped once in a single pass, so entities already emitted are
				// never escaped again: "a<b" becomes "a&lt;b".
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
