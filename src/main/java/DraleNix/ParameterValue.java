package DraleNix;

/** A keyword attribute value: text with [name] or [item.name] references to the context's items. */
public class ParameterValue {
    private final String text;
    private final KeywordElement element;

    public ParameterValue(String text, KeywordElement element) {
        this.text = text;
        this.element = element;
    }

    private static int count(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            n += s.charAt(i) == c ? 1 : 0;
        }
        return n;
    }

    public String evaluate(ScriptContext context) throws ApiException {
        if (text == null) {
            return null;
        }
        if (count(text, '[') != count(text, ']')) {
            throw new ApiException("rsb", "Unbalanced brackets in '" + text + "'.");
        }
        StringBuilder sb = new StringBuilder();
        int at = 0;
        for (int open = text.indexOf('[', at); open >= 0; open = text.indexOf('[', at)) {
            int close = text.indexOf(']', open);
            sb.append(text, at, open);
            String ref = text.substring(open + 1, close).trim();
            int dot = ref.indexOf('.');
            String value = dot > 0 ? context.getVariable(ref.substring(0, dot)).getAttribute(ref.substring(dot + 1))
                    : context.getInput().getAttribute(ref);
            sb.append(value == null ? "" : value);
            at = close + 1;
        }
        return sb.append(text.substring(at)).toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
