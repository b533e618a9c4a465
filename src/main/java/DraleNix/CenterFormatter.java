/*
 * Centers a value within a given width by padding both sides with a fill character, which defaults
 * to a space; the description text documents the width and character inputs.
 */
package DraleNix;

public class CenterFormatter extends BaseFormatter implements Formatter {

  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | center(integer_width[, character])]' desc='Returns the attribute value centered in a string of width specified by the first parameter. Padding is done using the fillchar specified by the second parameter.'>" +
           "<ns prefix=String         name=http://www.rssbus.com/formatters/string />" +
           "<input name='width'     desc='The total width of the output string.' required='true'/>" +
           "<input name='character' desc='The optional character used for padding. If not specified this defaults to a space.' default=' ' />" +
           "<output desc='The centered string.'/>"+
           "</rsb:info>";
  }

  @Override
  public String format(String text, String[] parameters) throws FormatException {
    if (parameters.length < 1) throw new FormatException(StringUtil.nameOf(this), "You must set one parameter.");
    char gap = ' ';
    if (parameters.length > 1) {
      // Only the first character of the second parameter is used for padding.
      gap = parameters[1].charAt(0);
    }
    long available = StringUtil.toLong(parameters[0], 0);
    // Text already as long as the width, or longer, is returned unchanged.
    if(text.length() < available) {      
      String padding = "";            
      long need = available - text.length();      
      for(int i = 0; i < need / 2; i++) {
        padding += gap;
      }      
      // When the padding need is odd, the extra gap goes on the left. For example, "ab" at width 7
      // gives need 5: two gaps go on each side and one more at the start, giving "   ab  ".
      text = padding + ((need - (need / 2)) == (need / 2) ? "" : "" + gap) + text + padding;
    }
    return text;
  }

}
