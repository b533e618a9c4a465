/*
 * Walks regex matches over a fixed input and records the previous and current match bounds, so
 * callers can take the text between matches. It builds replacements on top of Matcher's append
 * methods.
 */
package DraleNix;

import java.util.regex.Matcher;

/**
 * A class for tokenizing strings by regular expressions.
 */
class RegexTokenizer {

    private Matcher matcher = null;
    private int matchStart = 0;
    private int matchEnd = 0;
    private int previousEnd = 0;
    private boolean found = false;
    private String input = "";

    public RegexTokenizer(String input, Matcher m) {
        this.input = input;
        this.matcher = m;

        // reset already searches, so construction leaves the first match current.
        reset();
    }

    public boolean isFound() {
        // found is set only by reset, so it tells whether the input matches at all, not how the
        // latest find went.
        return found;
    }

    public boolean find() {
        boolean matched = false;

        if (matcher != null) {
            matched = matcher.find();

            // A failed find leaves every position unchanged, so textAfterMatch then gives the tail
            // after the last match.
            if (matched) {
                previousEnd = matchEnd;
                matchStart = matcher.start();
                matchEnd = matcher.end();
            }
        }

        return matched;
    }

    public boolean hasMatch() {
        return found;
    }

    public boolean isGroupEmpty(int idx) {
        String val = group(idx);
        return (val == null || val.length() == 0);
    }

    public String group(int idx) {
        return matcher.group(idx);
    }

    public void reset() {
        if (matcher != null)
            matcher.reset();

        matchStart = 0;
        matchEnd = 0;
        previousEnd = 0;
        found = find();
    }

    public String textBeforeMatch() {
        // This is the text between the end of the previous match and the start of the current one.
        return input.substring(previousEnd, matchStart);
    }

    public void appendReplacement(StringBuffer sb, String replacement) {
        matcher.appendReplacement(sb, replacement);
    }

    public String replaceFirst(String replacement) {
        StringBuffer buffer = new StringBuffer();

        if (found)
            appendReplacement(buffer, replacement);
        // With no match, matchEnd is 0, so the whole input comes back unchanged.
        buffer.append(textAfterMatch());

        return buffer.toString();
    }

    public String textAfterMatch() {
        return input.substring(matchEnd);        
    }

    public void appendReplacementAll(StringBuffer sb, String replacement) {
        // Resets on both sides, so the loop starts at the first match and the tokenizer is left
        // there afterward.
        reset();

        if (found) do {
            appendReplacement(sb, replacement);
        }
        while (find());

        sb.append(textAfterMatch());

        reset();
    }

    public String replaceAll(String replacement) {
        StringBuffer buffer = new StringBuffer();

        appendReplacementAll(buffer, replacement);

        return buffer.toString();
    }
}
