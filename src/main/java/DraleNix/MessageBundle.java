package DraleNix;

import java.util.Hashtable;

public class MessageBundle implements Translator {


    public static final String URL_SCHEME_MESSAGE = "The url must begin with http:// or https://";
    
	private static MessageBundle instance = new MessageBundle();

	private Hashtable<String,String> messages = null;

	private MessageBundle() {
		messages = new Hashtable<String,String>();

		messages.put(URL_SCHEME_MESSAGE, "URL\u306f http:// \u307e\u305f\u306f https:// \u304b\u3089\u59cb\u307e\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
	}

	@Override
	public String translate(String language, String message) {
		String tMessage = message;

		// Only Japanese translations are available.
		if (language.equals(Localizer.JAPANESE)) {
			// Get translated message
			String tMessageJA = messages.get(message);

			if (!StringUtil.isEmpty(tMessageJA)) {
				tMessage = tMessageJA;
			}
		}
		return tMessage;
	}

	public static String format(String pattern, Object...args) {
		return Localizer.format(instance, pattern, args);
	}

	public static ApiException formatException(String source, String pattern, Object ... args) {
		return Localizer.formatException(instance, source, pattern, args);
	}
}
