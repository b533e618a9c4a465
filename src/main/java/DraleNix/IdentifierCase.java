package DraleNix;

public class IdentifierCase implements Cloneable {
    private boolean preserveCase;
    private boolean quoted;
    private boolean lowerCase;
    private boolean upperCase;
    private final String openQuote;
    private final String closeQuote;

    public IdentifierCase(String openQuote, String closeQuote) {
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
    }

    @Override
    public IdentifierCase clone() {
        try {
            return (IdentifierCase) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setPreserveCase(boolean value) { preserveCase = value; }
    public void setQuoted(boolean value) { quoted = value; }
    public void setStoresLowerCase(boolean value) { lowerCase = value; }
    public boolean storesLowerCase() { return lowerCase; }
    public void setStoresUpperCase(boolean value) { upperCase = value; }
    public boolean storesUpperCase() { return upperCase; }

    public String applyCase(String name) {
        if (name == null) {
            return null;
        }
        String result = name;
        if (!preserveCase && upperCase) {
            result = name.toUpperCase();
        } else if (!preserveCase && lowerCase) {
            result = name.toLowerCase();
        }
        return quoted ? openQuote + result.replace(closeQuote, closeQuote + closeQuote) + closeQuote : result;
    }
}
