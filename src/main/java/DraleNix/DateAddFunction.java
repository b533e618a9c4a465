/*
 * Implements a date-arithmetic formatter. format parses the input date, adds a signed count of one
 * chosen unit and renders the result. getDescription returns markup documenting the four optional
 * positional parameters. Any exception raised while parsing, adding or formatting leaves format as
 * an ApiException carrying this formatter's name.
 */
package DraleNix;

public class DateAddFunction extends BaseFormatter
  implements FormatterPlugin
{
  public DateAddFunction()
  {
  }

  @Override
  public String getDescription()
  {
    StringBuilder desc = new StringBuilder();
    desc.append("<rsb:info title='[rss:attr | ").append(OsUtils.nameOf(this)).append("([interval][, integer_value][, outputformat][, inputformat])]' desc='Returns a string value of the datetime that results from adding the specified number interval (a signed integer) to the specified date part of the date.'>");
    desc.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
    desc.append("<input name='interval' desc='The optional interval you want to add.  Specify year, month, day, hour, minute, second, or millisecond.' default='Minute' values='Year,Month,Day,Hour,Minute,Second,Millisecond'/>");
    desc.append("<input name='value' desc='The optional number of intervals you want to add. Can either be positive for dates in the future or negative for dates in the past.' default='1'/>");
    desc.append("<input name='outputformat' desc='The optional output format specifier. Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), r or R(RFC1123 pattern), s(sortable date/time pattern), t(short time pattern), T(long time pattern), file(Windows file time), MM/dd/yy, etc.' />");
    desc.append("<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>");
    desc.append("<output desc='String representation of the modified date and time.'/>");
    desc.append("</rsb:info>");
    return desc.toString();
  }

  @Override
  public String format(String input, String[] parameters)
    throws ApiException
  {
    try
    {
      // These defaults apply when parameters is null or too short: add one minute, with no
      // explicit output or input format.
      String interval = "Minute";
      int value = 1;
      String outFormat = null;
      String inFormat = null;

      if (parameters != null)
      {
        if (parameters.length > 0) {
          // defaultIfEmpty supplies Minute as the fallback for this slot.
          interval = OsUtils.defaultIfEmpty(parameters[0], "Minute");
        }
        if (parameters.length > 1) {
          // parseInt is given 1 as the fallback count for this slot.
          value = OsUtils.parseInt(parameters[1], 1);
        }
        if (parameters.length > 2) {
          outFormat = parameters[2];
        }
        if (parameters.length > 3) {
          inFormat = parameters[3];
        }
        // With no output format, the input format specifier is reused for output. If both are
        // absent, outFormat stays null and date.format receives null. With a null parameters array
        // both stay null anyway.
        if ((OsUtils.isEmpty(outFormat))) {
          outFormat = inFormat;
        }
      }

      // DateTimeValue.now() is passed as the fallback to parseDate, and inFormat may be null here.
      DateTimeValue date = OsUtils.parseDate(input, DateTimeValue.now(), inFormat);

      // Lower-casing makes the unit match case-insensitive, so Day, DAY and day all select
      // addDays. Plural forms such as days fall through to the error branch.
      interval = interval.toLowerCase();
      if (interval.equals("year"))
        date.addYears(value);
      else if (interval.equals("month"))
        date.addMonths(value);
      else if (interval.equals("day"))
        date.addDays(value);
      else if (interval.equals("hour"))
        date.addHours(value);
      else if (interval.equals("minute"))
        date.addMinutes(value);
      else if (interval.equals("second"))
        date.addSeconds(value);
      else if (interval.equals("millisecond"))
        date.addMilliseconds(value);
      else {
        // The catch below also catches this exception and rebuilds it from its message.
        throw new ApiException(OsUtils.nameOf(this), "Wrong interval specified.");
      }
      return date.format(outFormat);
    }
    catch (Exception ex) {
      // Every failure, including an unknown interval, is rethrown here from the formatter name and
      // the caught exception's message.
      throw new ApiException(OsUtils.nameOf(this), OsUtils.getMessage(ex));
    }
  }
}
