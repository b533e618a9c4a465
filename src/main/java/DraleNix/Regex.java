package DraleNix;

import java.util.regex.Pattern;

/**
 * Wrapper around {@link Pattern} with a simplified set of flags.
 */
public class Regex {
	/**
	 * Bit flags combined with |, translated to Pattern flags in the constructor.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_DOTALL = 1;
	public static final int FLAG_MULTILINE = 1 << 1;
	public static final int FLAG_CASE_INSENSITIVE = 1 << 2;

	private int flags = 0;
	private Pattern pattern = null;

	public Regex(String pattern) {
		this(pattern, FLAG_NONE);
	}

	public Regex(String pattern, int flags) {
		// Only the three known bits are translated; other bits are ignored. For example, 5 becomes
		// DOTALL | CASE_INSENSITIVE.
		this.flags = 0;
		if ((flags & FLAG_DOTALL) == FLAG_DOTALL) {
			this.flags |= Pattern.DOTALL;
		}
		if ((flags & FLAG_MULTILINE) == FLAG_MULTILINE) {
			this.flags |= Pattern.MULTILINE;
		}

		if ((flags & FLAG_CASE_INSENSITIVE) == FLAG_CASE_INSENSITIVE) {
			this.flags |= Pattern.CASE_INSENSITIVE;
		}

		// An invalid pattern throws PatternSyntaxException at construction.
		this.pattern = Pattern.compile(pattern, this.flags);
	}

	/**
	 * Returns the regular expression pattern.
	 * 
	 * @return {@code String} the regex pattern
	 */
	public String getPattern() {
		return this.pattern.pattern();
	}

	/**
	 * Matches the specified string.
	 * 
	 * @param s
	 *            string to match against
	 * @return {@code true} if the string matches, {@code false} otherwise
	 */
	public boolean matches(String s) {
		// The whole string must match, not just a substring.
		return this.pattern.matcher(s).matches();
	}

	/**
	 * Creates a regex matcher.
	 * 
	 * @param s
	 *            to match against.
	 * @return {@code RegexMatch} a regex matcher
	 */
	public RegexTokenizer matcher(String s) {
		return new RegexTokenizer(s, this.pattern.matcher(s));
	}

	/**
	 * Replaces the match of the pattern in the string.
	 * 
	 * @param s
	 *            string to match against
	 * @param pattern
	 *            regex pattern to match against
	 * @param replacement
	 *            string to replace matched string with
	 * @return {@code String} result, {@code s} when nothing matches
	 */
	public static String replaceFirstMatch(String s, String pattern,
			String replacement) {
		// Compiles the pattern on every call, with no flags.
		RegexTokenizer matchResult = new Regex(pattern, 0).matcher(s);
		if (!matchResult.hasMatch()) {
			return s;
		} else {
			return matchResult.replaceFirst(replacement);
		}
	}
}
