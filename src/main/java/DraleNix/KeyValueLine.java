package DraleNix;

/**
 * A configuration line in the form "key=value" or "key". Values are optional
 * and may appear in quotes.
 */
public class KeyValueLine {
    private String name = "";
    private String value = "";
    private boolean noValue = false;
    private int cachedBracketIndex = -1;
    private String bracketContent = "";

    /**
     * Constructor
     * 
     * @param entry
     *            A string representation of the form "key=value" or "key".
     */
    public KeyValueLine(String entry) {
        this(entry, false);
    }

    /**
     * Constructor
     * 
     * @param entry
     *            A string representation of the form "key=value" or "key".
     * @param unquote
     *            Whether escape sequences inside double-quoted values
     *            should be resolved.
     */
    public KeyValueLine(String entry, boolean unquote) {
        // A null or empty entry leaves name and value empty and noValue false.
        if (entry == null || entry.length() == 0)
            return;

        // Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c".
        int index = entry.indexOf( "=" );
        if ( index == -1 ) {
            noValue = true;
            name = entry.trim();
        }
        else {
            name = entry.substring(0, index).trim();
            // For "key=" the value stays empty, but noValue is still false.
            if ( index < entry.length() - 1 )
                value = entry.substring(index + 1).trim();

            // The closing quote is optional, so "\"abc" gives abc.
            if ( value.startsWith( "\"" ) ) {
                int len = value.length();
                if ( value.charAt( len - 1 ) == '"' )
                    len--;
                value = value.substring( 1, len );

                if ( unquote ) {
                    StringBuffer sb = new StringBuffer();
                    for ( int i = 0; i < value.length(); i++ ) {
                        // \r, \n and \t become control characters, and any other escaped char is
                        // kept literally, so \" gives ". A trailing lone backslash is copied as
                        // is.
                        if ( value.charAt( i ) == '\\' && i + 1 < value.length() ) {
                            i++;
                            if ( value.charAt( i ) == 'r' )
                                sb.append( '\r' );
                            else if ( value.charAt( i ) == 'n' )
                                sb.append( '\n' );
                            else if ( value.charAt( i ) == 't' )
                                sb.append( '\t' );
                            else
                                sb.append( value.charAt( i ) );
                        }
                        else {
                            sb.append( value.charAt( i ) );
                        }
                    }
                    value = sb.toString();
                }
            }
        }

        // Optional bracketed part in the name, e.g. name[index]
        int i = name.indexOf( "[" );
        // The bracket part is removed from the name and any text after ']' is kept. "a[2]b" gives
        // name "ab" and content "2". A missing ']' takes the rest of the name.
        if ( i != -1 ) {
            int j = name.indexOf( "]", i );
            if ( j < 0 )
                j = name.length();

            if ( j != i )
                bracketContent = name.substring( i + 1, j ).trim();

            name = name.substring(0, i) + (j == name.length() ? "" : name.substring(j + 1));
        }
    }

    public int getBracketIndex() {
        // A failed or negative parse leaves the cache below 0, so parsing is retried on every call
        // and -1 can be returned.
        if ( cachedBracketIndex < 0 ) {
            try {
                cachedBracketIndex = Integer.parseInt( bracketContent );
            } catch ( Exception e ) {
            }
        }
        return cachedBracketIndex;
    }

    public String getBracketContent() {
        return bracketContent;
    }

    public boolean isNoValue() {
        return noValue;
    }

    public boolean nameMatches( String otherName ) {
        return ByteUtil.namesEqual( name, otherName );
    }

    /**
     * Returns the current name.
     * 
     * @return A String.
     */
    public String getName()
    {
      return name;
    }

    /**
     * Returns the value.
     * 
     * @return A String.
     */
    public String getValue()
    {
      return value;
    }

    /**
     * Returns the raw value.
     * 
     * @return A String.
     */
    public String getRawValue()
    {
      return value;
    }

    /**
     * Returns a boolean value.
     * 
     * @return boolean.
     * @throws BitStreamException
     */
    public boolean getBooleanValue() throws BitStreamException
    {
      // The comparison is case-insensitive and ignores surrounding whitespace.
      String lower = value.toLowerCase().trim();
      if ( lower.equals( "1" ) || lower.equals( "yes" ) || lower.equals( "true" ) )
        return true;
      if ( lower.equals( "0" ) || lower.equals( "no" ) || lower.equals( "false" ) )
        return false;

      throw new BitStreamException(202, "Error parsing boolean value \"" + name + "\": [" +
        value + "]");
    }

    /**
     * Returns an int value.
     * 
     * @return int.
     * @throws BitStreamException
     */
    public int getIntValue() throws BitStreamException
    {
      // The boolean words are mapped to 1 and 0 before numeric parsing. A "0x" prefix is parsed as
      // hex.
      String lower = value.toLowerCase().trim();
      if ( lower.equals( "1" ) || lower.equals( "yes" ) || lower.equals( "true" ) )
        return 1;
      if ( lower.equals( "0" ) || lower.equals( "no" ) || lower.equals( "false" ) )
        return 0;

      try {
        if ( lower.startsWith("0x") )
          return (int)ByteUtil.parseHex( lower.substring(2) );
        return Integer.parseInt( lower );
      }
      catch ( Exception e ) {}

      throw new BitStreamException(202, "Error parsing integer value \"" + name + "\": [" +
        value + "]");
    }

    /**
     * Returns a long value.
     * 
     * @return long.
     * @throws BitStreamException
     */
    public long getLongValue() throws BitStreamException
    {
    	// Unlike getIntValue, boolean words are not accepted here.
    	String lower = value.toLowerCase().trim();

    	try {
    		if ( lower.startsWith("0x") )
    			return ByteUtil.parseHexLong( lower.substring(2) );
    		return Long.parseLong(lower);
    	}
        catch ( Exception e ) {}

        throw new BitStreamException(202, "Error parsing long value \"" + name + "\": [" +
          value + "]");
    }
}
