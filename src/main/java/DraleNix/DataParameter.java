package DraleNix;

import java.io.InputStream;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Data Parameter for commands.
 */
public class DataParameter {
	/**
	 * Direction values for setDirection; every constructor leaves direction at PARAM_IN.
	 */
	public static final int PARAM_IN = 0;
	public static final int PARAM_OUT = 1;
	public static final int PARAM_IN_OUT = 2;
	public static final int PARAM_RETURN = 3;

	/**
	 * Default pattern for DateTimeValue, Date and Timestamp values when no format is set.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Lowercase hex digits; each byte yields two characters, high nibble first.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private String name;
	private int sqlType;
	private int scale;
	private Object value;
	private String format = null;
	/**
	 * Byte budget for readInto. -1 means unlimited, a positive value is the bytes still allowed,
	 * and 0 means the budget is used up. Only the stream constructor sets it.
	 */
	private int length = -1;
	private int direction = PARAM_IN;

	/**
	 * Initialize a data parameter with the supplied data.
	 * 
	 * @param name
	 *            of the parameter
	 * @param value
	 *            associated with the parameter
	 */
	public DataParameter(String name, Object value) {
		// Defaults to VARCHAR with scale 0.
		this(name, Types.VARCHAR, 0, value);
	}

	/**
	 * Initialize a data parameter with the supplied data.
	 * 
	 * @param name
	 *            of the parameter
	 * @param sqlType
	 *            type of the parameter
	 * @param value
	 *            associated with the parameter
	 */
	public DataParameter(String name, int sqlType, Object value) {
		this(name, sqlType, 0, value);
	}

	/**
	 * Initialize a data parameter with the supplied data.
	 * 
	 * @param name
	 *            of the parameter
	 * @param sqlType
	 *            type of the parameter
	 * @param scale
	 *            decimal places to be returned
	 * @param value
	 *            associated with the parameter
	 */
	public DataParameter(String name, int sqlType, int scale, Object value) {
		this.name = name;
		this.sqlType = sqlType;
		this.scale = scale;
		this.value = value;
	}

	/**
	 * Initialize a data parameter with the supplied data.
	 * 
	 * @param name
	 *            of the parameter
	 * @param sqlType
	 *            type of the parameter
	 * @param scale
	 *            decimal places to be returned
	 * @param value
	 *            associated with the parameter
	 * @param length
	 *            specifies the length of the data
	 */
	public DataParameter(String name, int sqlType, int scale, InputStream value,
			int length) {
		this.name = name;
		this.sqlType = sqlType;
		this.scale = scale;
		this.value = value;
		this.length = length;
	}

	/**
	 * Get the name that identifies a data parameter handled.
	 * 
	 * @return Data parameter name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name that identifies the data parameter.
	 * 
	 * @param name
	 *            name that identifies the data parameter.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the sql type of the data parameter.
	 * 
	 * @return {@code int} parameter type
	 */
	public int getSqlType() {
		return sqlType;
	}

	/**
	 * Set the sql type of the data parameter.
	 * 
	 * @param sqlType
	 *            type of the data parameter.
	 */
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	/**
	 * Get the scale of the data parameter.
	 * 
	 * @return {@code int} scale of the data parameter.
	 */
	public int getScale() {
		return scale;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Retrieve the value of the data parameter.
	 * 
	 * @return {@code Object} value of the parameter.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Set the value of the data parameter.
	 * 
	 * @param value
	 *            to assigned to the data parameter.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Set the decimal place for numeric values.
	 * 
	 * @param scale
	 *            number of decimal places to set
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Sets the format for date and timestamp values.
	 * 
	 * @param format
	 *            date / time stamp format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Reads from the stream into the supplied buffer, upto length bytes. The
	 * data parameter length field (if set) will influence the number of bytes
	 * that can be read.
	 * 
	 * <p>
	 * The whole buffer can not be filled all the time; if the input stream
	 * cannot return the supplied number of bytes to be read.
	 * </p>
	 * 
	 * @param buffer
	 *            into which data is to be read
	 * @param start
	 *            position in the buffer, from where the data is to be written
	 * @param length
	 *            number of bytes to be read
	 * @return {@code int} number of bytes read, -1 at end of stream or when
	 *         the value is not a binary stream
	 * @throws Exception
	 *             on error
	 */
	public int readInto(byte[] buffer, int start, int length) throws Exception {
		// Stays -1 unless the type is BINARY, VARBINARY or LONGVARBINARY and the value is an
		// InputStream.
		int bytesRead = -1;
		if ((sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY)
				&& (value instanceof InputStream)) {
			InputStream stream = (InputStream) value;
			// If data length is set then only so much can be read
			// else limited to max size of the buffer.
			if (this.length == 0) {
				// An exhausted budget reports end of stream without touching the stream.
				bytesRead = -1;
			} else if (this.length > 0) {
				// The request is capped at the remaining budget, so a budget of 100 with a request
				// of 4096 reads at most 100 bytes.
				bytesRead = readStream(stream, buffer, start, Math.min(length,
						this.length));
				// The budget shrinks by the bytes actually read, which can be fewer than
				// requested.
				this.length -= bytesRead;
			} else {
				bytesRead = readStream(stream, buffer, start, length);
			}
		}
		return bytesRead;
	}

	/**
	 * Retrieves the value as string.
	 * 
	 * @return {@code String} the parameter value
	 */
	public String getStringValue() {
		// Always formats with Locale.US.
		return formatValue(Locale.US);
	}

	/**
	 * formats the value based on locale settings.
	 * 
	 * @param locale
	 *            for formatting
	 * @return {@code String} value formatted.
	 */
	public String formatValue(Locale locale) {
		// A null value gives null here, whereas formatObject maps null to "".
		if (value == null) {
			return null;
		} else if (value instanceof String) {
			return (String) value;
		}
		// A format set by setFormat takes precedence over DATE_FORMAT.
		return formatObject(value, locale, (format != null) ? format
				: DATE_FORMAT);
	}

	@Override
	public Object clone() {
		// Copies only name, type, scale and value. Format, length and direction return to their
		// defaults, and the same value reference is shared.
		return new DataParameter(name, sqlType, scale, value);
	}

	// -------------------------------------------------------

	/**
	 * Reads from the stream into the supplied buffer, upto length bytes.
	 * 
	 * <p>
	 * The whole buffer can not be filled all the time; if the input stream
	 * cannot return the supplied number of bytes to be read.
	 * </p>
	 * 
	 * @param is
	 *            stream from where data is to be read
	 * @param buffer
	 *            into which data is to be read
	 * @param start
	 *            position in the buffer, from where the data is to be written
	 * @param length
	 *            number of bytes to be read
	 * @return {@code int} number of bytes read, -1 at end of stream
	 * @throws Exception
	 *             on error
	 */
	private static int readStream(InputStream is, byte[] buffer, int start,
			int length) throws Exception {
		// A single read call, which may return fewer bytes than requested.
		return is.read(buffer, start, length);
	}

	/**
	 * Formats the supplied value with the given locale for locale specific
	 * formatting.
	 * 
	 * @param value
	 *            to be formatted
	 * @param locale
	 *            locale for the value
	 * @return {@code String} formatted value.
	 */
	private static String formatObject(Object value, Locale locale,
			String format) {
		if (value == null) {
			return "";
		}

		if (value instanceof DateTimeValue) {
			return ((DateTimeValue) value).format(format);
		} else if (value instanceof Date || value instanceof Timestamp) {
			// A new SimpleDateFormat per call, since instances of that class are not thread-safe
			// to share.
			return (new SimpleDateFormat(format)).format(value);
		} else if (value instanceof InputStream) {
			// This consumes the stream; on failure control falls through to toString.
			try {
				return streamToHex((InputStream) value);
			} catch (Exception e) {
				// fall back to the value's string form
			}
		} else if (value instanceof byte[]) {
			return toHexString((byte[]) value);
		}

		return value.toString();
	}

	/**
	 * Converts stream to a hex string.
	 * 
	 * @param in
	 *            stream to be converted.
	 * @return {@code String} hex string
	 * @throws Exception
	 *             on error
	 */
	private static String streamToHex(InputStream in) throws Exception {
		int len = 0;
		int pos = 0;
		StringBuilder s = new StringBuilder();
		byte[] buff = new byte[1024];
		// Reads until read returns 0 or -1. Each chunk is written at offset 0.
		while ((len = in.read(buff, pos, buff.length)) > 0) {
			for (int i = 0; i < len; i++) {
				// Masking before shifting avoids sign extension, so the byte 0xA7 gives 'a' then
				// '7'.
				s.append(HEX_DIGITS[(buff[i] & 0xF0) >> 4]);
				s.append(HEX_DIGITS[buff[i] & 0x0F]);
			}
		}
		return s.toString();
	}

	/**
	 * Converts byte[] to hex string
	 * 
	 * @param b
	 *            to be converted into string
	 * @return hex equivalent string
	 */
	private static String toHexString(byte[] b) {
		// A null array gives an empty string.
		if (b == null) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			s.append(HEX_DIGITS[(b[i] & 0xF0) >> 4]);
			s.append(HEX_DIGITS[b[i] & 0x0F]);
		}
		return s.toString();
	}
}
