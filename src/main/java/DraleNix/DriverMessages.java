package DraleNix;

/** The driver's messages: the key is the English text, translated where a translation exists. */
public class DriverMessages {
    public static LocalizedMessage getMessage(String key) {
        return new LocalizedMessage(key, MessageBundle.format(key));
    }
}
