package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class MessagesTest {
    private static final String JA = "URL\u306f http:// \u307e\u305f\u306f https:// \u304b\u3089\u59cb\u307e\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002";

    @Test
    void messageBundleTranslatesForJapaneseUsers() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals(JA, MessageBundle.format(MessageBundle.URL_SCHEME_MESSAGE));
            assertEquals(JA, SapErpDriverInfo.getMessage(MessageBundle.URL_SCHEME_MESSAGE).text);
            assertEquals("Value 'x' is bad.", MessageBundle.format("Value '{0}' is bad.", "x"));
            Locale.setDefault(Locale.US);
            assertEquals(MessageBundle.URL_SCHEME_MESSAGE, MessageBundle.format(MessageBundle.URL_SCHEME_MESSAGE));
            ApiException ex = MessageBundle.formatException("src", "{0} of {1}", 1, 2);
            assertEquals("src", ex.getSource());
            assertEquals("1 of 2", ex.getMessage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void placeholdersInArgumentsStayAsTheyAre() {
        assertEquals("file.txt: bad value {0}", MessageBundle.format("{0}: {1}", "file.txt", "bad value {0}"));
    }

    @Test
    void messageCatalog() {
        assertEquals("Invalid JSON markup. Expected json, but instead found [abc].", MessageCatalog.format(MessageCatalog.invalidJsonMessage, "abc"));
        ApiException ex = MessageCatalog.createException("XML", MessageCatalog.xmlParseFailureMessage, "Bad.");
        assertEquals("XML", ex.getSource());
        assertEquals("Bad. Expected xml, but could not parse the response.", ex.getMessage());
    }
}
