package DraleNix;

/** Starts a parse: no element open yet. */
public class ParseSupport {
    public static void begin(ParseContext context) {
        context.currentElement = null;
    }
}
