package DraleNix;

import java.io.ByteArrayOutputStream;

/**
 * Turns a parenthesized LDAP filter string, held as bytes, into its BER encoding. Parsing is
 * deferred until getResult is called.
 */
class LdapFilterParser {

  private byte[] filter;
  private int pos;
  private BerBuffer result = null;

  /**
   * Construct a filter starting at the given position.
   * 
   * @param filter The filter.
   * @param start Offset within filter where the filter starts.
   */
  LdapFilterParser(byte[] filter, int start) {
    // The array is not copied. Sub-filter parsers share it and keep their own positions in it.
    this.filter = filter;
    pos = start;
  }


  /**
   * Skips whitespace and returns the next parenthesized sub-filter, or null if the current position is not at "(".
   */
  private LdapFilterParser parseSubFilter() throws BitStreamException {
    // Skip whitespace.
    while ((char) filter[pos] == ' ' || ((char) filter[pos] >= '\t' && (char) filter[pos] <= '\r')) {
      // Whitespace is a space or tab through carriage return (0x09 to 0x0D). Running off the end
      // throws ArrayIndexOutOfBoundsException, which parseFilter turns into a filter error.
      pos++;
    }

    int depth = 0;
    int start = pos;

    // If we don't have "(", we're done with the current filter:
    if (filter[pos] != '(') {
      return null;
    }

    // Scan to the matching ")", skipping escaped characters
    while (pos < filter.length) {
      // A backslash skips the next byte, so an escaped parenthesis does not change depth. Depth
      // returns to 0 only at the ')' matching the first '('.
      switch (filter[pos++]) {
        case '(':
          depth++;
          break;
        case ')':
          depth--;
          break;
        case '\\':
          pos++;
          break;
      }
      if (depth == 0) {
        // pos already sits past this sub-filter. The new parser starts at its '(' and parses only
        // when its result is requested.
        return new LdapFilterParser(filter, start);
      }
    }

    // The input ended before the parentheses balanced.
    throw new BitStreamException(335, "Error in filter.");
  }


  /** Write an extensible match item */
  private void writeDnAttribute(BerBuffer inner, String attributeType, String value) {
    String scope = "";
    String context = "";
    boolean dnAttributes = false;
    // For "cn:dn:rule" this gives type "cn", rule "rule" and dnAttributes true. For "cn:rule" it
    // gives type "cn" and rule "rule". Math.min keeps "cn:dn" from indexing past the end.
    int c = attributeType.indexOf(":dn");
    if (c >= 0) {
      context = attributeType.substring(0, c);
      scope = attributeType.substring(Math.min(c + 4, attributeType.length()));
      dnAttributes = true;
    } else {
      c = attributeType.indexOf(":");
      if (c > -1) {
        context = attributeType.substring(0, c);
        scope = attributeType.substring(c + 1);
      } else {
        context = attributeType;
      }
    }
    if (scope.length() > 0) {
      // Tags 0x81, 0x82 and 0x83 are the matching rule, type and match value. The match value is
      // always written.
      inner.writeTagged(TextCodec.encode(scope), 0x81);
    }
    if (context.length() > 0) {
      inner.writeTagged(TextCodec.encode(context), 0x82);
    }
    inner.writeTagged(TextCodec.encode(value), 0x83);
    // dnAttributes is always written, even when false.
    inner.writeBoolean(dnAttributes, 0x84);
    inner.wrap(0xa9);
  }


  /**
   * Reads "attr op value" through its closing ')' and leaves pos after it. The operator tags are
   * 0xa3 =, 0xa5 >=, 0xa6 <=, 0xa8 ~=, 0x87 presence, 0xa4 substrings and 0xa9 extensible.
   */
  private BerBuffer parseSimpleFilter() throws BitStreamException {
    int startPos = pos;
    int checkType = 0;
    BerBuffer inner = new BerBuffer();
    BerBuffer sequence = null; // for substring matching

    try {
      // Process to "=" block
      while (filter[pos] != '=') {
        pos++;
      }

      // The byte before '=' selects the operator. Any other byte leaves checkType 0, which means a
      // plain '='.
      switch (filter[pos - 1]) {
        case '>':
          checkType = 0xa5;
          break;
        case '~':
          checkType = 0xa8;
          break;
        case '<':
          checkType = 0xa6;
          break;
        case ':':
          String attributeType = TextCodec.decode(filter, startPos, pos - 1 - startPos);
          // Escapes in an extensible value are not decoded, and pos is not moved past this item.
          String value = TextCodec.decode(filter, pos + 1, filter.length - (pos + 1));
          if (value.indexOf(")") > 0) {
            value = value.substring(0, value.indexOf(")"));
          }
          writeDnAttribute(inner, attributeType, value);

          BerBuffer extensibleMatch = new BerBuffer();
          extensibleMatch.append(inner);
          return extensibleMatch;
      }

      // The attribute description ends before the operator.
      int epos = (checkType == 0) ? pos : pos - 1;

      // We'll send the attribute 'description' along by itself:
      byte[] bytes = new byte[epos - startPos];
      // For "cn>=x", epos excludes the '>', so only "cn" is written.
      System.arraycopy(filter, startPos, bytes, 0, epos - startPos);
      inner.writeOctets(bytes);

      // Move past the "="
      pos++;

      ByteArrayOutputStream valueBytes = new ByteArrayOutputStream();
      byte c;
      while (true) {
        // checkType tracks what has been seen so far: 0 is nothing, 0xa3 is text only, 0x87 is a
        // lone leading '*', and 0xa4 is a substring pattern.
        c = filter[pos++];
        if (c == '*') {
          switch (checkType) {
            // First asterisk with nothing before it.
            case 0x00:
              checkType = 0x87;
              break;
            // At the beginning, we had a single asterisk, now we need a
            // substring match:
            case 0x87:
              checkType = 0xa4;
              break;
            // Text before the first asterisk becomes the initial part.
            case 0xa3:
              checkType = 0xa4;
              sequence = new BerBuffer();
              // Text before the first '*' is the initial part (0x80). Later pieces are any parts
              // (0x81), and the last piece is the final part (0x82).
              sequence.writeTagged(valueBytes.toByteArray(), 0x80);
              break;
            // If we've been going, we have a valid middle portion.
            case 0xa4:
              bytes = valueBytes.toByteArray();
              if (bytes.length > 0) {
                sequence.writeTagged(bytes, 0x81);
              }
              break;
            default:
              // A '*' after >=, <= or ~= is rejected.
              throw new BitStreamException(335, "Error in filter.");
          }
          // Prep for a new one
          valueBytes = new ByteArrayOutputStream();
        } else if (c == ')') {
          break;
        } else {
          // update check type according to last seen type
          switch (checkType) {
            case 0x00:
              checkType = 0xa3;
              break;
            case 0x87:
              // encountered one asterisk, that's fine.
              checkType = 0xa4;
              // Text after a leading '*' starts a substring match with no initial part.
              sequence = new BerBuffer();
              break;
          }

          // If we encounter a backslash, that means that the value was encoded.
          if (c == '\\') {
            // converting a hex escape into a byte
            if ((filter[pos] >= '0' && filter[pos] <= '9') || (filter[pos] >= 'A' && filter[pos] <= 'F')
                || (filter[pos] >= 'a' && filter[pos] <= 'f')) {
              // A backslash followed by a hex digit consumes two characters as one byte.
              c = HexUtil.parseByte(filter, pos);
              pos += 2;
            } else {
              // Must be really character that needed to be escaped.
              c = filter[pos++];
            }
          }
          // Escaped bytes such as ')' or '*' are stored as data, so they never end the value or
          // split a substring.
          valueBytes.write(c);
        }
      }

      // Reached the closing ")"
      switch (checkType) {
        case 0x87:
          BerBuffer presence = new BerBuffer();
          // bytes still holds the attribute description, so "(cn=*)" encodes as a presence test on
          // "cn".
          presence.writeTagged(bytes, checkType);
          return presence;
        // An empty value, as in "(cn=)", deliberately falls through to an equality match on an
        // empty octet string.
        case 0x00:
          checkType = 0xa3;
        case 0xa3:
        case 0xa5:
        case 0xa6:
        case 0xa8:
          inner.writeOctets(valueBytes.toByteArray());
          break;
        case 0xa4:
          // For "(cn=a*b*c)", "a" is the initial part, "b" an any part and "c" the final part. A
          // trailing '*' leaves the final part empty, so it is omitted.
          bytes = valueBytes.toByteArray();
          if (bytes.length > 0) {
            sequence.writeTagged(bytes, 0x82);
          }
          sequence.wrapSequence();
          inner.append(sequence);
          break;
      }

      // Final check type is the simp filter operator
      inner.wrap(checkType);
      return inner;
    } catch (ArrayIndexOutOfBoundsException e) {
      // Running off the array, for example with no '=' or no closing ')', is reported as a filter
      // error.
      String msg = "Error in filter: " + BitStreamException.describe(e);
      throw new BitStreamException(335, msg);
    }
  }


  private void parseFilter() throws BitStreamException {
    try {
      // Starts with "(", or nothing.
      if (filter[pos++] != '(') {
        throw new BitStreamException(335, "Error in filter.");
      }

      // An AND/OR/NOT construct, otherwise it's just a simple filter.
      result = new BerBuffer();
      int type = 0;
      // pos now sits after '('. For a simple filter it stays on the attribute's first byte.
      switch (filter[pos]) {
        case '&':
          type = 0xa0;
          break;
        case '|':
          type = 0xa1;
          break;
        case '!':
          type = 0xa2;
          break;
        default:
          result.append(parseSimpleFilter());
          return;
      }
      pos++;

      // And/Or/Not constructs consist of one or more parenthesized filters.
      // We'll loop until there's nothing left to loop on... at which
      // point we'll have our whole AND/OR/NOT filter:
      LdapFilterParser subFilter;
      // The loop stops at the first non-whitespace byte that is not '(', normally the closing ')',
      // which is not consumed.
      while ((subFilter = parseSubFilter()) != null) {
        result.append(subFilter.getResult());
      }
      // Sub-filters are appended in order, then wrapped with 0xa0 (&), 0xa1 (|) or 0xa2 (!).
      result.wrap(type);
    } catch (ArrayIndexOutOfBoundsException e) {
      String msg = "Error in filter: " + BitStreamException.describe(e);
      throw new BitStreamException(335, msg);
    }
  }


  /**
   * Parses only while result is unset, so later calls return the same buffer.
   */
  BerBuffer getResult() throws BitStreamException {
    if (result == null) {
      parseFilter();
    }
    return result;
  }
}
