package DraleNix;

import java.util.Locale;

/** How a column value is written: its .NET-style pattern and locale. */
public class ColumnFormat {
    public String pattern;
    public Locale locale = Locale.US;
}
