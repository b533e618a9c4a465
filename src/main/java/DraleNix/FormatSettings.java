package DraleNix;

import java.util.TimeZone;

public class FormatSettings implements Cloneable, ColumnSet {
    public enum Side { Client, Server }

    public static final FormatSettings DEFAULTS = new FormatSettings();

    private boolean useGmtForDates;
    private boolean convertToGmt;
    private boolean reportsGmt;
    private TimeZone timeZone = TimeZone.getDefault();
    private String dateTimeFormat;
    private String dateFormat;
    private String timeFormat;
    private String[] preferredDateFormats = new String[0];
    private Side side = Side.Client;
    private Boolean booleanAsBit = Boolean.FALSE;
    private boolean invalidDatesAsNull;
    private boolean invalidTypesAsNull;
    private int timestampScale = 3;
    private String emptyDateValue;

    /** A local date-time as the session reports it: a Timestamp, moved to GMT when ConvertDateTimeToGMT is set. */
    public Object toValue(DateTimeValue v) {
        java.time.LocalDateTime t = v.toLocalDateTime();
        if (convertToGmt) {
            t = t.atZone(timeZone.toZoneId()).withZoneSameInstant(java.time.ZoneOffset.UTC).toLocalDateTime();
        }
        return java.sql.Timestamp.valueOf(t);
    }

    public static TimeZone timeZoneNamed(String name) {
        return "Current".equalsIgnoreCase(name) ? TimeZone.getDefault() : TimeZone.getTimeZone(name);
    }

    @Override
    public FormatSettings clone() {
        try {
            return (FormatSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setUseGmtForDates(boolean useGmtForDates) { this.useGmtForDates = useGmtForDates; }
    public void setReportsGmt(boolean reportsGmt) { this.reportsGmt = reportsGmt; }
    public void setConvertToGmt(boolean convertToGmt) { this.convertToGmt = convertToGmt; }
    public void setInvalidDatesAsNull(boolean invalidDatesAsNull) { this.invalidDatesAsNull = invalidDatesAsNull; }
    public void setInvalidTypesAsNull(boolean invalidTypesAsNull) { this.invalidTypesAsNull = invalidTypesAsNull; }
    public void setTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }
    public void setDateTimeFormat(String dateTimeFormat) { this.dateTimeFormat = dateTimeFormat; }
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
    public void setTimeFormat(String timeFormat) { this.timeFormat = timeFormat; }
    public void setEmptyDateValue(String emptyDateValue) { this.emptyDateValue = emptyDateValue; }
    public void setPreferredDateFormats(String[] preferredDateFormats) { this.preferredDateFormats = preferredDateFormats; }
    public void setSide(Side side) { this.side = side; }
    public void setBooleanAsBit(Boolean booleanAsBit) { this.booleanAsBit = booleanAsBit; }
    public void setTimestampScale(int timestampScale) { this.timestampScale = timestampScale; }

    public String getDateTimeFormat() { return dateTimeFormat; }
    public Side getSide() { return side; }
    public boolean isBooleanAsBit() { return booleanAsBit.booleanValue(); }
}
