package DraleNix;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class provides simple functionality that is shared by various
 *  procedures and functions, as well as data type conversions
 *  that are used by some Views and Tables.
 **/

public class DbHelper {
  /**
   * Codes that are used to identify languages.
   */
  public static final char[] CODE_CHARS = {
    'a', 'A', 'W', 'c', '1', 'M', '6', 'C', 'K', 'N', 'E', '9', 'U', 'F', 'D', 'G', 'B', 'H', 'b', 'i', 'I',
    'J', '3', 'Y', 'X', '7', 'O', 'L', 'P', 'Z', '4', 'R', '0', 'd', 'Q', '5', 'S', 'V', '2', 'T', '8'
  };
  /**
   * Parallel to CODE_CHARS: the code at index i maps to the character at index i, so both arrays
   * must keep 41 entries in matching order. Example: "EN" is at index 10, giving 'E'.
   */
  public static final String[] LANGUAGE_CODES = {
    "AF", "AR", "BG", "CA", "ZH", "ZF", "HR", "CS", "DA", "NL", "EN", "ET", "FI", "FR", "DE", "EL", "HE",
    "HU", "IS", "ID", "IT", "JA", "KO", "LV", "LT", "MS", "NO", "PL", "PT", "Z1", "RO", "RU", "SR", "SH",
    "SK", "SL", "ES", "SV", "TH", "TR", "UK"
  };

  protected ConnectionRef connection = null;
  protected OutputSink logger = null;
  protected ApiContext context = null;
  protected ConnectionRef settings = null;
  protected OutputSink params = null;
  protected OutputSink iLogger = null;

  public void init(ApiContext context) throws ApiException {
    this.context = context;
    this.logger = context.getOutput();
    this.connection = (ConnectionRef) context.getObject("connection");
    // settings is the same object as connection, and params and iLogger are the same sink as
    // logger.
    this.settings = connection;
    this.params = this.iLogger = logger;

    OsUtils.loadDefaults(context.getParameters(), logger, false);

    ConnectionSetup.apply(logger, connection);

    if (!connection.hasCapability(1024)) {
      logger.remove("logfile");
    }
  }

  protected void initialize(ApiContext context) throws ApiException {
    init(context);
  }

  /**
   * Convert a two-letter language code to its single-character code.
   */
  public static char languageToChar(String s) {
    // Exact, case-sensitive match, so "en" does not match "EN". Unknown codes fall back to 'E',
    // the same result as "EN". A null code throws NullPointerException.
    for (int i = 0; i < DbHelper.LANGUAGE_CODES.length; i++) {
      if (s.equals(DbHelper.LANGUAGE_CODES[i])) {
        return DbHelper.CODE_CHARS[i];
      }
    }
    return 'E';
  }

  /**
   * Get the table meta-data.
   */
  protected static ColumnMeta[] getTables(ApiContext context, String tableName) throws ApiException {
    return FieldFormatter.getColumns(context, tableName);
  }

  /**
   * Get the table meta-data as a column set.
   */
  protected static ColumnSet getTable(ApiContext context, String tableName)
      throws ApiException {
    return FieldFormatter.getColumnSet(context, tableName);
  }

  /**
   * Find the single table that matches this name.
   */
  protected static TableDescriptor findSingleTable(ApiContext context, String tableName)
      throws ApiException {
    ConnectionRef conn = (ConnectionRef) context.getObject("connection");
    // tableName is the search argument, with null for the first two, and it can match several
    // tables. Only exactly one match is accepted.
    TableList tables = conn.getTables(null, null, tableName);
    if (tables.size() == 0) {
      throw ErrorFactory.create("ListTables", "Unable to find a table that matches {0}.",
          new Object[]{tableName});
    } else if (tables.size() > 1) {
      throw ErrorFactory.create("ListTables", "Requested one table but found several when searching for {0}.",
          new Object[]{tableName});
    }
    return tables.get(0);
  }

  /**
   * Return the internal name of the column.
   * The internal name for a column is taken, in this order:
   * 1. From the column attribute 'other:internalname' or
   * 2. From the column attribute 'properties' or
   * 3. From the name of the column.
   */
  public static String getInternalName(ColumnMeta columnMeta) {
    String s = columnMeta.getAttribute("other:internalname");
    // A value that OsUtils.isEmpty rejects counts as absent, so an empty attribute falls through
    // to the next source.
    if (OsUtils.isEmpty(s)) {
      s = columnMeta.getAttribute("properties");
    }
    if (OsUtils.isEmpty(s)) {
      s = columnMeta.getName();
    }
    return s;
  }

  /**
   * Remove any non word characters from a string.
   */
  public static String stripNonWordChars(String s) {
    if (s == null) return null;
    char[] chars = s.toCharArray();
    String wordChars = "";
    for (int i = 0; i < chars.length; i++) {
      // ASCII letters, digits and underscore only; accented letters are dropped too. Example: "a-b
      // c_1" gives "abc_1". Null stays null.
      if ((chars[i] >= 'A' && chars[i] <= 'Z') ||
          (chars[i] >= 'a' && chars[i] <= 'z') ||
          (chars[i] >= '0' && chars[i] <= '9') ||
          (chars[i] == '_')) {
        wordChars = wordChars + chars[i];
      }
    }
    return wordChars;
  }

  /**
   * Perform a simple (naive) cleansing of a description by
   * removing any undesirable characters and appending a period.
   */
  public static String cleanDescription(String s) {
    String cleaned = "";
    if (s == null) return null;
    char[] chars = s.trim().toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // The range '(' to '.' keeps ( ) * + , - and the period, while digits are dropped. A period
      // is always appended, so "Size: 10kg" gives "Size kg." and an empty string gives ".".
      if ((chars[i] >= 'A' && chars[i] <= 'Z') ||
          (chars[i] >= 'a' && chars[i] <= 'z') ||
          (chars[i] >= '(' && chars[i] <= '.') ||
          (chars[i] == ' ')) {
        cleaned = cleaned + chars[i];
      }
    }
    cleaned = cleaned + ".";
    return cleaned;
  }

  /**
   * Return true if the string consists only of digits.
   */
  protected static boolean isDigits(String s) {
    boolean isNumber = false;
    // Null or empty gives false. Signs and decimal points make it false; leading zeros do not.
    if (!OsUtils.isEmpty(s)) {
      isNumber = true;
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c < '0' || c > '9') {
          isNumber = false;
          break;
        }
      }
    }
    return isNumber;
  }

  /**
   * A value starting with a wildcard becomes empty. A value ending with
   * a minus sign gets the sign moved to the front, with spaces replaced
   * by NUL characters.
   */
  public static String normalizeWildcard(String s) {
    if (!OsUtils.isEmpty(s)) {
      // Any value starting with '*' becomes empty, whatever follows.
      if (s.startsWith("*")) {
        s = "";
      } else {
        // Check for a minus sign at the end
        if (s.endsWith("-")) {
          // Spaces become NUL only in this branch. Example: "12 3-" gives "-", "12", NUL, "3".
          String term = s.replace(' ', Character.MIN_VALUE);
          term = term.substring(0, term.length() - 1);
          s = "-" + term;
        }
      }
    }
    return s;
  }

  /**
   * Parse a date string in the format of CCYYMMDD and return an encoded
   * representation of that date in an iso8601 format of CCYY-MM-DD.
   */
  public String parseDateString(String yyyymmdd, int columnSize, int decimalDigits) {
    // Needs at least eight leading characters: shorter input throws
    // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
    int y = Integer.parseInt(yyyymmdd.substring(0, 4));
    int m = Integer.parseInt(yyyymmdd.substring(4, 6));
    int d = Integer.parseInt(yyyymmdd.substring(6, 8));

    // Do some basic validation checking
    String retVal = null;
    // Only ranges are checked, and GregorianCalendar is lenient by default, so February 31 of a
    // non-leap year rolls forward and formats as March 3. Out-of-range parts return null.
    if (y > 0 && m > 0 && m < 13 && d > 0 && d < 32) {
      GregorianCalendar calendar = new GregorianCalendar(y, m - 1, d);
      retVal = formatDate(calendar, columnSize, decimalDigits);
    }
    return retVal;
  }

  /**
   * Parse a time string in the format of HHMMSS and return and encoded
   * representation of the time in an iso8601 format of HH:MM:SS.
   */
  public static String parseTimeString(String value) {
    int h = Integer.parseInt(value.substring(0, 2));
    int m = Integer.parseInt(value.substring(2, 4));
    int s = Integer.parseInt(value.substring(4, 6));

    // do some basic validation checking
    String retVal = null;
    // Hour 24 and second 60 are rejected and give null. The input needs at least six leading
    // characters.
    if (h >= 0 && h <= 23 && m >= 0 && m < 60 && s >= 0 && s < 60) {
      retVal = formatTime(h, m, s);
    }

    return retVal;
  }

  /**
   * Encode the date as "CCYY-MM-DD". The column size and decimal digits
   * are not used.
   */
  public String formatDate(GregorianCalendar calendar, int columnSize, int decimalDigits) {
    // Always ten characters. put4Digits gives digits only for years 0 to 9999, and a four-digit
    // year from parseDateString stays in that range.
    char[] buffer = new char[10];
    put4Digits(buffer, 0, calendar.get(Calendar.YEAR));
    buffer[4] = '-';
    // Calendar.MONTH is zero-based, so January (0) is written as "01".
    put2Digits(buffer, 5, calendar.get(Calendar.MONTH) + 1);
    buffer[7] = '-';
    put2Digits(buffer, 8, calendar.get(Calendar.DAY_OF_MONTH));
    return new String(buffer);
  }

  /**
   * Encode the specific time values as "hh:mm:ss".
   */
  public static String formatTime(int h, int m, int s) {
    char[] buffer = new char[8];
    put2Digits(buffer, 0, h);
    buffer[2] = ':';
    put2Digits(buffer, 3, m);
    buffer[5] = ':';
    put2Digits(buffer, 6, s);
    return new String(buffer);
  }

  /**
   * Places the low order digit of the int into the character array
   * at startPosition.
   */
  private static void putDigit(final char[] sz, int startPosition, int i) {
    sz[startPosition] = digitChar(i % 10);
  }

  /**
   * Places the 2 low order digits of the int into the character array
   * starting at startPosition. The high order digit goes into sz[startPosition].
   */
  private static void put2Digits(final char[] sz, int startPosition, int i) {
    // Valid only for 0 to 99. Example: 7 is written as "07".
    sz[startPosition] = digitChar(i / 10);
    sz[startPosition + 1] = digitChar(i % 10);
  }

  /**
   * Places the 3 low order digits of the int into the character array
   * starting at startPosition. The highest order digit goes into sz[startPosition].
   */
  private static void put3Digits(final char[] sz, int startPosition, int i) {
    sz[startPosition] = digitChar(i / 100);
    sz[startPosition + 1] = digitChar((i / 10) % 10);
    sz[startPosition + 2] = digitChar(i % 10);
  }

  /**
   * Places the 4 low order digits of the int into the character array
   * starting at startPosition. The highest order digit goes into sz[startPosition].
   */
  private static void put4Digits(final char[] sz, int startPosition, int i) {
    sz[startPosition] = digitChar(i / 1000);
    sz[startPosition + 1] = digitChar((i / 100) % 10);
    sz[startPosition + 2] = digitChar((i / 10) % 10);
    sz[startPosition + 3] = digitChar(i % 10);
  }

  /**
   * Converts the integer i to a character known to be in the range '0' to '9'.
   */
  private static char digitChar(int i) {
    return (char) (i + '0');
  }

  /**
   * This class contains information about a column and derives
   * its data type, size and digits from the column's type code.
   */
  public class ColumnInfo {
    public String catalog;
    public String schema;
    public String tableName;
    public String columnName;
    public String columnLabel;
    public String typeCode;
    public String typeName;
    public String remarks;
    public String rawSize;
    public int scale;
    public int minScale;
    public int size;
    public boolean nullable;

    /**
     * The computed data type name (empty until computed) and the
     * number of digits after the decimal point.
     */
    public String javaType = "";
    public int digits;

    /**
     * Copy the member variables of this object into another, but
     * don't copy non-transferable member variables.
     */
    public void copyTo(ColumnInfo target) {
      // minScale and nullable are not copied; the target keeps its own values.
      target.catalog = this.catalog;
      target.schema = this.schema;
      target.tableName = this.tableName;
      target.columnName = this.columnName;
      target.columnLabel = this.columnLabel;
      target.typeCode = this.typeCode;
      target.typeName = this.typeName;
      target.remarks = this.remarks;
      target.rawSize = this.rawSize;
      target.scale = this.scale;
      target.size = this.size;
      target.javaType = this.javaType;
      target.digits = this.digits;
    }

    public String getJavaType() throws ApiException {
      // An empty javaType means the type is not yet computed. Type codes that computeType does not
      // recognise leave it empty, so the computation repeats on every call and "" is returned.
      if ("".equals(this.javaType)) {
        computeType();
      }
      return this.javaType;
    }

    public int getDigits() throws ApiException {
      if ("".equals(this.javaType)) {
        computeType();
      }
      return this.digits;
    }

    /**
     * Assign the column size, number of digits after the decimal,
     * and Java type for this column.
     */
    private void computeType() throws ApiException {
      // Only the packed branches use this value, as digits after the decimal point.
      int controlsDigits = OsUtils.toInt(this.rawSize);
      if ("C".equals(this.typeCode)) {
        // Character
        javaType = "string";
      } else if ("N".equals(this.typeCode)) {
        // Numeric
        javaType = "string";
      } else if ("D".equals(this.typeCode)) {
        // Date
        javaType = "date";
      } else if ("T".equals(this.typeCode)) {
        // Time
        javaType = "time";
      } else if ("X".equals(this.typeCode)) {
        javaType = "string";
      } else if ("I".equals(this.typeCode)) {
        // Integer
        javaType = "int";
        digits = 0;
        size = 10;
      } else if ("P".equals(this.typeCode)) {
        // Packed number
        javaType = "double";
        digits = controlsDigits;
        size = (this.size * 2 - 1);
        if (("QUAN".equals(this.typeName) || "DEC".equals(this.typeName))
            || "CURR".equals(this.typeName)) {
          javaType = "decimal";
        }
        // Example: size 3 becomes 5. With digits 5 and minScale 7, size is raised to 7.
        if (size <= digits && minScale > digits) {
          size = minScale;
        }
      } else if ("a".equals(this.typeCode) || "e".equals(this.typeCode)) {
        digits = controlsDigits;
        size = (this.size * 2 - 1);
        javaType = "decimal";
        // && binds tighter than ||, so this reads (size <= digits && minScale > digits) ||
        // minScale > size. Here any minScale above size raises it.
        if (size <= digits && minScale > digits || minScale > size) {
          size = minScale;
        }
      } else if ("F".equals(this.typeCode)) {
        // Floating point
        javaType = "double";
        digits = 16;
        size = 32;
      } else if ("b".equals(this.typeCode)) {
        // digits is not set here; it stays 0 unless it was set earlier.
        javaType = "int";
        size = 3;
      } else if ("s".equals(this.typeCode)) {
        // Small int
        javaType = "int";
        size = 6;
      } else if ("g".equals(this.typeCode) || "y".equals(this.typeCode) || "u".equals(this.typeCode)
          || "v".equals(this.typeCode) || "h".equals(this.typeCode) || "l".equals(this.typeCode)) {
        javaType = "string";
      }
    }
  }

}
