/*
 * Shared translator that returns the message unchanged unless the language equals
 * MessageFormatter.MESSAGE_CATEGORY and the overrides table holds a non-empty replacement for it.
 * The static format and createException helpers pass the single instance to MessageFormatter.
 */
package DraleNix;

import java.util.Hashtable;

public class MessageCatalog implements Translator {

	public static MessageCatalog instance = new MessageCatalog();

	private Hashtable<String, String> overrides = null;

	protected MessageCatalog() {
		this.overrides = new Hashtable<String, String>();
	}

	@Override
	public String translate(String language, String message) {

		String value = message;
		// language must not be null, because equals is called on it.
		if (language.equals(MessageFormatter.MESSAGE_CATEGORY)) {
			
			String update = this.overrides.get(message);
			if (!OsUtils.isEmpty(update)) {
				value = update;
			}
		} 
		return value;
	}

	public static String format(String pattern, Object... args) {
		return MessageFormatter.format(instance, pattern, args);
	}

	public static ApiException createException(String source, String pattern, Object... args) {
		return MessageFormatter.createException(instance, source, pattern, args);
	}

	/**
	 * In each pattern, {0} is filled from the first argument given to format.
	 */
	public static final String invalidJsonMessage = "Invalid JSON markup. Expected json, but instead found [{0}].";

	public static final String invalidXmlMessage = "Invalid XML markup. Expected xml, but instead found [{0}].";

	public static final String jsonParseFailureMessage = "{0} Expected json, but could not parse the response.";

	public static final String xmlParseFailureMessage = "{0} Expected xml, but could not parse the response.";
}
