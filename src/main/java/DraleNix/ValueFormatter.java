package DraleNix;

/** A date-time value as the column converters hand it around. */
public class ValueFormatter extends DateTimeValue {
    public ValueFormatter(long millis) {
        super(millis);
    }

    public ValueFormatter(java.util.Date value) {
        super(value.getTime());
    }
}
