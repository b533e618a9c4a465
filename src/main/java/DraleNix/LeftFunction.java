package DraleNix;

/**
 * The LEFT function returns the specified number of characters counting from the
 * left of the specified string.
 */
public class LeftFunction extends FormatterBase implements FormatterPlugin {

	@Override
	public String getDescription() {
		return "<rsb:info title='LEFT ( character_expression , integer_expression )' desc='Returns the specified number of characters counting from the left of the specified string.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><input name='integer_expression' desc='The positive integer that specifies how many characters will be returned counting from the left of character_expression.' required='true' /><output desc='The substring.'/></rsb:info>";
	}

	@Override
	public String format(String[] values) throws ApiException {
		if (values.length != 2) {
			throw FormatterErrors.create("left", "Two parameters are required.", new Object[0]);
		}
		// A null source returns null before the count is parsed, so a bad count with null text
		// raises no error.
		if (values[0] == null) {
			return null;
		}

		String source = values[0];
		// Starting at -1 sends an unparsable count into the negative check below, so "abc" gets
		// the same error as "-3".
		int len = -1;
		try {
			len = Integer.parseInt(values[1]);
		} catch (Exception ex) {
		}

		if (len < 0) {
			throw FormatterErrors.create("left", "The count value requires a positive number.", new Object[0]);

		}

		// The clamp keeps substring in range: "hello" with 10 gives "hello", with 2 gives "he",
		// with 0 gives "".
		return source.substring(0, Math.min(source.length(), len));
	}

}
