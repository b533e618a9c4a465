package DraleNix;

/**
 * Values that can be written to a StringBuilder.
 */
public interface StringBuilderWritable {

    /**
     * Appends this object as a String to a StringBuilder.
     */
    void appendTo(StringBuilder sb);

    /**
     * Appends the value to a StringBuilder.
     */
    void appendValueTo(StringBuilder sb, String quoteChar);
}
