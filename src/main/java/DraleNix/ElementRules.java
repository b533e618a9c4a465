package DraleNix;

/** Which namespaces hold raw content (their text is not printed). */
public class ElementRules {
    public static final ElementRules RULES = new ElementRules();

    public boolean isRaw(String namespace) {
        return false;
    }
}
