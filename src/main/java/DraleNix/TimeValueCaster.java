/*
 * Formats time values as strings in the column's locale, using the column's pattern or
 * HH:mm:ss.fff when that pattern is empty; null stays null and other types raise FormatException.
 */
package DraleNix;

import java.sql.Time;

class TimeValueCaster implements ValueConverter {
	@Override
	public Object cast(Object data, ColumnFormat context) throws Exception {
		if (data==null) {
			return null;
		}

		String formatString = "HH:mm:ss.fff";
		if (!TextUtil.isEmpty(context.pattern))
			formatString = context.pattern;

		if (data instanceof Time) {
			// A Time is reduced to its millisecond value before formatting.
			long timestamp = ((Time)data).getTime();
			return new ValueFormatter(timestamp).format(formatString,
					context.locale);
		} else if (data instanceof ValueFormatter) {
			return ((ValueFormatter)data).format(formatString,
					context.locale);
		} else {
			throw new FormatException("TimeValueCast", "The column type is not the same as the object type("+data.getClass().getName()+")");
		}
	}
}
