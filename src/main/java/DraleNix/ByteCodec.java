package DraleNix;

import java.nio.ByteBuffer;

/**
 * Encodes and decodes numbers and strings to and from byte arrays, swapping
 * the byte order where requested.
 */
public class ByteCodec
{
  /**
   * Swaps the two bytes of a short.
   */
  private static short swapBytes16( short v )
  {
    // v >> 8 sign-extends a negative short, so the 0xFF mask keeps only the old high byte.
    // Example: 0x1234 becomes 0x3412.
    return (short) ( ( ( v & 0xFF ) << 8 ) | ( ( v >> 8 ) & 0xFF ) );
  }
  
  /**
   * Swaps the two 16-bit halves of an integer; unless swapWords is set, the
   * bytes inside each half are swapped too.
   */
  private static int swapIntBytes( int v, boolean swapWords )
  {
    int newv = 0;
    // The low half moves to the top. The & 0xffff stops a negative short from filling the upper
    // bits when it is widened. Example: 0x11223344 gives 0x44332211 with swapWords false and
    // 0x33441122 with swapWords true.
    newv |= ( swapWords ? (short)v : swapBytes16( (short)v ) ) & 0xffff; 
    newv <<= 16;
    newv |= ( swapWords ? (short)( v >> 16 ) : swapBytes16( (short)( v >> 16 ) ) ) & 0xffff;
    return newv;
  }

  /**
   * Reverses a section of a byte array.
   *
   * @param data Byte array containing the data.  This parameter is modified.
   * @param offset The start offset of the data.
   * @param length The length of the data.
   */
  private static byte[] reverseBytes( byte[] data, int offset, int length ) {
    // Runs length / 2 times, so the middle byte of an odd length stays in place. The array is
    // changed in place and the same array is returned.
    for ( int i = 0; i < length / 2; i++ ) {
      byte b = data[offset + i];
      data[offset + i] = data[offset + length - 1 - i];
      data[offset + length - 1 - i] = b;
    }
    return data;
  }
  
  /**
   *  Returns a short, byte-swapped when floatFormat is 1 and isWordSwapped is false.
   *
   * @param value Value to decode.
   * @param floatFormat 1 if the byte order must be converted.
   * @param isWordSwapped True if no byte swap is needed.
   * @return A decoded short.
   */
  public static short decodeShort( short value, int floatFormat, boolean isWordSwapped )
  {
    // Only floatFormat 1 with isWordSwapped false swaps the bytes. Every other combination returns
    // the value unchanged.
    if ( floatFormat == 1 ) {
      if ( !isWordSwapped )
        return swapBytes16( value );
      return value;
    }
    return value;
  }

  /**
   * Returns a decoded int.
   *
   * @param value The value to decode
   * @param floatFormat 1 if the byte order must be converted.
   * @param isAltByteOrder True to swap only the 16-bit halves.
   * @return A decoded integer.
   */
  public static int decodeInt( int value, int floatFormat, boolean isAltByteOrder )
  {
    if ( floatFormat == 1 )
      return swapIntBytes( value, isAltByteOrder );
    return value;
  }

  /**
   *  Reads integer from the first four bytes of a byte array.
   *
   * @param data Byte array containing data.
   * @param floatFormat
   * @param isWordSwapped
   * @return value The value read from byte array.
   */
  public static int readInt( byte[] data, int floatFormat, boolean isWordSwapped )
  {
    // Only the first four bytes are read, and any later bytes are ignored.
    return decodeInt( RfcValueConverter.bytesToNumber( data, 0, 4, true ), floatFormat, isWordSwapped );
  }

  /**
   *  Reads short integer from the first two bytes of a byte array.
   *
   * @param data Byte array containing data.
   * @param floatFormat
   * @param isWordSwapped
   * @return value The value read from byte array.
   */
  public static int readShort( byte[] data, int floatFormat, boolean isWordSwapped )
  {
    return decodeShort( (short)RfcValueConverter.bytesToNumber( data, 0, 2, true ), floatFormat, isWordSwapped );
  }

  /**
   *  Reads the first byte of a byte array.
   *
   * @param data Byte array containing data.
   * @return value The value read from byte array.
   */
  public static int readByte( byte[] data )
  {
    // The (byte) cast keeps the low 8 bits with their sign, so a 0xFF byte is returned as -1.
    return (int)(byte)RfcValueConverter.bytesToNumber( data, 0, 1, true );
  }

  /**
   *  Reads IEEE double from byte array.
   *
   * @param data Byte array containing data.
   * @return value The value read from byte array.
   */
  public static double readDouble( byte[] data )
  {
    // ByteBuffer reads big-endian by default. It needs at least 8 bytes, otherwise
    // BufferUnderflowException is thrown.
    return ByteBuffer.wrap( data ).getDouble();
  }

  /**
   *  Reads length of a lob.
   *
   * @return Always 0 in this implementation.
   */
  public static int readLobLength( ConnectionState conn, int lobId, int type, boolean retainTrailing )
  {
	  return 0;
  }

  /**
   * Reads a character.
   *
   * @return Always the NUL character in this implementation.
   */
  public static char readChar( ConnectionState conn, int lobId, boolean shouldByteSwap )
  {
    return '\0';
  }

  /**
   * Return the null value of supplied type and attributes.
   *
   * @return The null value of supplied type.
   */
  public static ConnectionState getNullValue( String value, boolean shouldByteSwap ) {
    return ConnectionState.DEFAULT;
  }

  /**
   *  Reads a lob as a string.
   *
   * @return Always an empty string in this implementation.
   */
  public static String readLobString( ConnectionState conn, int lobId, boolean isUnicode )
  {
	  return "";
  }

  /**
   *  Reads a section of a lob as a string.
   *
   * @return Always an empty string in this implementation.
   */
  public static String readLobStringRange( ConnectionState conn, int lobId, int startLocation, boolean isUnicode )
  {
	  return "";
  }

  /**
   * Return a byte array of the provided integer.
   *
   * @param value The value to encode
   * @param floatFormat 1 if the byte order must be converted.
   * @param isAltByteOrder True to swap only the 16-bit halves.
   * @return An encoded byte array.
   */
  public static byte[] writeInt( int value, int floatFormat, boolean isAltByteOrder )
  {
    byte[] bytes = new byte[ 4 ];

    OsUtils.writeNumber( value, bytes, 0, bytes.length );
    // Reversing all four bytes and then each half gives a net half swap when isAltByteOrder is
    // set. Example: b0 b1 b2 b3 becomes b3 b2 b1 b0, then b2 b3 b0 b1.
    if ( floatFormat == 1 ) {
      bytes = reverseBytes( bytes, 0, bytes.length );
      if ( isAltByteOrder )
        bytes = reverseBytes( reverseBytes( bytes, 0, bytes.length / 2 ), bytes.length / 2, bytes.length / 2 );
    }
    return bytes;
  }

  /**
   *  Return a byte array of the provided short.
   *
   * @param value Value to encode.
   * @param floatFormat 1 if the byte order must be converted.
   * @param isWordSwapped True if no byte swap is needed.
   * @return An encoded short array.
   */
  public static byte[] writeShort( short value, int floatFormat, boolean isWordSwapped )
  {
    byte[] bytes = new byte[ 2 ];

    OsUtils.writeNumber( value, bytes, 0, bytes.length );
    // Uses the same condition as decodeShort, so a value written here reads back unchanged.
    if ( floatFormat == 1 && !isWordSwapped )
      bytes = reverseBytes( bytes, 0, bytes.length );
    return bytes;

  }

  /**
   *  Returns a byte array of the provided double.
   *
   * @param value A double.
   * @return An encoded byte array.
   */
  public static byte[] writeDouble( double value )
  {
    byte[] result = new byte[ 8 ];

    // Big-endian, the same order readDouble expects.
    ByteBuffer.wrap( result ).putDouble( value );

    return result;
  }

  /**
   * Encodes a string as UTF-16BE when shouldByteSwap is set, otherwise with
   * the default conversion.
   *
   * @return The encoded bytes.
   */
  public static byte[] encodeString( String value, boolean shouldByteSwap )
  {
    byte[] buffer = null;
    if ( shouldByteSwap ) {
      buffer = RfcValueConverter.encodeCharset( value, "UTF-16BE" );
    }
    else {
      buffer = RfcValueConverter.encodeDefault( value );
    }

    return buffer;
  }

  /**
   * Decodes a string from UTF-16BE when shouldByteSwap is set, otherwise with
   * the default conversion.
   *
   * @return The decoded string.
   */
  public static String decodeString( byte[] data, int start, int length, boolean shouldByteSwap )
  {
    String value = null;

    if ( shouldByteSwap ) {
      value = RfcValueConverter.decodeCharset( data, start, length, "UTF-16BE" );
    }
    else {
      value = RfcValueConverter.decodeDefault( data, start, length );
    }

    return value;
  }


  /**
   * Decodes a string and cuts it at the first NUL character.
   *
   * @param isUnicode Whether the string is unicode.
   * @return The decoded string.
   */
  public static String decodeTerminatedString( byte[] data, int offset, int length, boolean isUnicode )
  {
    String val = decodeString( data, offset, length, isUnicode );

    // Trim off 'padded' values of string
    for ( int i = 0; i < val.length(); i++ ) {
      // The string is cut at the first NUL. A string without any NUL is returned whole.
      if ( val.charAt( i ) == 0 ) {
        val = val.substring( 0, i );
        break;
      }
    }

    return val;
  }

  /**
   * Returns the byte length of the string.
   *
   * @param value A string.
   * @param isUnicode Whether the string is unicode.
   * @return The length in bytes.
   */
  public static int byteLength( String value, boolean isUnicode )
  {
    // Counts two bytes per char when isUnicode is set and one per char otherwise.
    return ( isUnicode ? value.length() * 2 : value.length() );
  }

  /**
   * Returns the trimmed length of a sequence of characters.
   *
   * @param seq Sequence of characters to trim.
   * @param isUnicode Whether the character sequence is unicode.
   * @return The trimmed length.
   */
  public static int getTrimmedLength( TextBuffer seq, boolean isUnicode )
  {
    int rightTrim = seq.rightTrimmedLength();

    if ( !isUnicode )
      return( rightTrim );

    // Trim padded bytes and zero bytes on the left
    int left = 0;
    // Characters are checked in pairs, and right is the index where the last pair starts. A
    // sequence shorter than two characters gives 0.
    int right = seq.length() - 2;

    if ( right < 0 )
      return( 0 );

    // Left trim spaces stored as space and NUL
    char c1 = seq.charAt( left );
    char c2 = seq.charAt( left + 1 );
    // A padding space is stored as a space char followed by a NUL char. Only whole pairs are
    // skipped.
    while ( c1 == ' ' && c2 == 0 ) {
      left += 2;
      if ( left >= seq.length() )
        break;
      c1 = seq.charAt( left );
      c2 = seq.charAt( left + 1 );
    }

    // Right trim on null and spaces
    c1 = seq.charAt( right );
    c2 = seq.charAt( right + 1 );
    while ( c1 == ' ' && c2 == 0 ) {
      right -= 2;
      if ( right < 0 )
        break;
      c1 = seq.charAt( right );
      c2 = seq.charAt( right + 1 );
    }

    // If degenerate case, return original length
    if ( left > right )
      return( seq.totalLength() );
    // right + 2 includes both characters of the last kept pair.
    return( seq.lengthBetween( left, right + 2 ) );
  }

  /**
   * Returns a string with the right padded spaces removed.
   *
   * @param in A string.
   * @return The string without padded spaces.
   */

  public static String rtrim( String in )
  {
    int len = in.length();

    // Only ' ' is removed, not tabs or NUL. A string of only spaces becomes "".
    while ( len > 0 ) {
      char c = in.charAt( len - 1 );

      if ( c != ' ' )
        break;
      --len;
    }

    return( in.substring( 0, len ) );
  }

  /**
   * Returns a byte array with the right padded spaces removed.
   *
   * @param data A byte array.
   * @return The bytes without padded spaces.
   */
  public static byte[] trimSpaces( byte[] data )
  {
    return( trimSpacesTo( data, data.length ) );
  }

  /**
   * Returns the first howMany bytes with the right padded spaces removed.
   *
   * @param data A byte array.
   * @return The bytes without padded spaces.
   */
  public static byte[] trimSpacesTo( byte[] data, int howMany )
  {
    int len = howMany;

    // howMany must not exceed data.length. Bytes past howMany are always dropped.
    while ( len > 0 ) {
      byte b = data[ len - 1 ];

      if ( b != (byte)' ' )
        break;
      --len;
    }

    return( ByteArrays.slice( data, 0, len ) );
  }

  /**
   * Returns the first howMany bytes with right padded space/NUL pairs removed.
   *
   * @param data A byte array.
   * @return The bytes without padded spaces.
   */
  public static byte[] trimNulSpaces( byte[] data, int howMany )
  {
    int len = howMany;

    // Removes two bytes per step, and only when the last byte is a space preceded by 0. Example:
    // {'a',0,0,' '} with howMany 4 gives {'a',0}.
    while ( len > 0 ) {
      byte b = data[ len - 1 ];

      if ( b != (byte)' ' || data[ len - 2 ] != 0 )
        break;
      len -= 2;
    }

    return( ByteArrays.slice( data, 0, len ) );
  }

  /**
   * Decode a CString to a java string.
   *
   * @param data Byte array containing string data.
   * @return A decoded String, cut at the first NUL character.
   */
  public static String decodeCString( byte[] data )
  {
    String string = RfcValueConverter.decode( data );

    for ( int i = 0; i < string.length(); i++ ) {
      if ( string.charAt( i ) == 0 ) {
        string = string.substring( 0, i );
        break;
      }
    }

    return string;
  }

  /**
   * Converts a value to a byte array.
   *
   * @param value A value.
   * @return A byte array.
   */
  public static byte[] toBytes( TextBuffer value )
  {
    return( RfcValueConverter.encode( value.toText() ) );
  }


  /**
   * Returns an integer read from a byte array.
   *
   * @param data A byte array.
   * @param offset Offset into the byte array where the integer starts.
   * @return The integer value of the 4 bytes read.
   */
  public static int readBigEndianInt( byte[] data, int offset )
  {
    // The first byte is not masked because shifting it by 24 discards its sign-extended bits. The
    // other bytes must be masked. Example: {0x80,0,0,1} gives 0x80000001, a negative int.
    return( ( data[0 + offset] << 24 ) | ( ( data[1 + offset] & 0xff ) << 16 ) |
            ( ( data[2 + offset] & 0xff ) << 8 ) | ( data[3 + offset] & 0xff ) );
  }
}
