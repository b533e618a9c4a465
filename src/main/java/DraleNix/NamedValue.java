/*
 * Plain holder for a key with an optional value, extra, detail and flag; constructor arguments
 * that are left out stay null or false.
 */
package DraleNix;

/**
 * A class for holding a name and value pair.
 */
public class NamedValue {
    public String key;
    public String value;
    public String extra;
    public String detail;
    public boolean flag;

    public NamedValue(String key) {
        this.key = key;
    }

    public NamedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The third argument fills detail, not extra.
     */
    public NamedValue(String key, String value, String detail) {
        this.key = key;
        this.value = value;
        this.detail = detail;
    }

    public NamedValue(String key, String value, String extra, String detail) {
        this.key = key;
        this.value = value;
        this.extra = extra;
        this.detail = detail;
    }

    /**
     * The Boolean argument is unboxed into flag, so passing null throws NullPointerException.
     */
    public NamedValue(String key, String value, String detail, Boolean flag) {
        this.key = key;
        this.value = value;
        this.detail = detail;
        this.flag = flag;
    }
}
