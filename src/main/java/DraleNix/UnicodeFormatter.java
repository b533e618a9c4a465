/*
 * A one-argument SQL function plugin that returns, as a decimal string, the code of the first
 * character of its argument; getDescription supplies its metadata markup.
 */
package DraleNix;

public class UnicodeFormatter extends FormatterBase implements FormatterPlugin  {
	@Override
	public String getDescription() {
		return "<rsb:info title='UNICODE(ncharacter_expression)' desc='Returns the integer value defined by the Unicode standard of the first character of the input expression.'>" +
				"<ns prefix=SqlString " +        
				"        name=http://www.vendor.example/formatters/string />" +
				"<input name='ncharacter_expression' desc='The Unicode character expression.' req=true/>" +
				"<output desc='The integer code as defined by the Unicode standard of the first character.' xs:type='int'/>" +
				"</rsb:info>";
	}

	@Override
	public String format(String[] args) throws FormatException {
		if(args.length!=1){
			throw FunctionErrors.create(TextUtil.nameOf(this),"You must set one parameter.",new Object[0]);
		}
		// A null or empty argument yields "0" rather than an error.
		if (args[0]==null || args[0].length()==0) {
			return "0";
		}
		// charAt gives the first UTF-16 code unit, so "A" yields "65", and a character outside the
		// Basic Multilingual Plane yields its high surrogate value.
		int value = args[0].charAt(0);
		return ""+value;
	}
}
