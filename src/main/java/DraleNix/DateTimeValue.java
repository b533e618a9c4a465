package DraleNix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeValue {
    private final long millis;
    private final boolean utc;

    public DateTimeValue(long millis, boolean utc) {
        this.millis = millis;
        this.utc = utc;
    }

    public DateTimeValue toLocal() {
        return utc ? new DateTimeValue(millis, false) : this;
    }

    public Date toDate() {
        return new Date(millis);
    }

    private Calendar calendar() {
        Calendar c = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        c.setTimeInMillis(millis);
        return c;
    }

    public int getHours() {
        return calendar().get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return calendar().get(Calendar.MINUTE);
    }

    public int getSeconds() {
        return calendar().get(Calendar.SECOND);
    }

    public String format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        if (utc) {
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f.format(toDate());
    }
}
