package DraleNix;

/**
 * Reads a header made of a fixed part followed by optional fields
 * that are selected by a flags byte.
 */

class FieldDecoder extends StreamDecoder {

  static final int STATE_START      = 100;
  static final int STATE_FLAG       = 110;
  static final int STATE_DISPATCH   = 120;
  static final int STATE_LENGTH     = 130;
  static final int STATE_SKIP       = 131;
  static final int STATE_NAME       = 140;
  static final int STATE_COMMENT    = 150;
  static final int STATE_HEADER_CRC = 160;

  /**
   * The flags byte of the header.
   */
  int flags = 0;
  
  int state = STATE_START;

  public FieldDecoder() {
    // Three fixed leading bytes come first; their content is not inspected.
    expect(3);
    state = STATE_START;
  }

  /**
   * Interpret the received bytes and request the next part of the header.
   */
  @Override
  public void receive(byte[] b, int pos, int len) {

    switch (state) {
      case STATE_START:
        // Fixed leading bytes read; next comes the flags byte.
        state = STATE_FLAG;
        expect(1);
        break;

      case STATE_FLAG:
        // Get the flags.
        flags = b[pos];
        state = STATE_DISPATCH;
        // Six more fixed bytes follow the flags before any optional field.
        expect(6);
        break;

      case STATE_DISPATCH:
        // Dispatch to a subsequent decoding state, based on any flags that are set.

        if ((flags & 4) != 0) {
          state = STATE_LENGTH;
          expect(2);
          break;
        }

        if ((flags & 8) != 0) {
          state = STATE_NAME;
          expect(1);
          break;
        }

        if ((flags & 0x10) != 0) {
          state = STATE_COMMENT;
          expect(1);
          break;
        }

        if ((flags & 2) != 0) {
          state = STATE_HEADER_CRC;
          expect(2);
          break;
        }

        expect(0);
        break;

      case STATE_LENGTH:
        // Determine the length of the field (little-endian).
        int length = ((b[pos]&0xFF) + ((b[pos+1]&0xFF) << 8));
        if (length > 0) {
          state = STATE_SKIP;
          expect(length);
          break;
        }

        if ((flags & 8) != 0) {
          state = STATE_NAME;
          expect(1);
          break;
        }

        if ((flags & 0x10) != 0) {
          state = STATE_COMMENT;
          expect(1);
          break;
        }

        if ((flags & 2) != 0) {
          state = STATE_HEADER_CRC;
          expect(2);
          break;
        }

        expect(0);
        break;

     case STATE_SKIP:
        // Skip over the field.
        expect(0);
        
        if ((flags & 8) != 0) {
          state = STATE_NAME;
          expect(1);
          break;
        }

        if ((flags & 0x10) != 0) {
          state = STATE_COMMENT;
          expect(1);
          break;
        }

        if ((flags & 2) != 0) {
          state = STATE_HEADER_CRC;
          expect(2);
          break;
        }

        expect(0);
        break;

     case STATE_NAME:
       // Zero-terminated field.
       if ((0xFF & b[pos]) == 0) {
          if ((flags & 0x10) != 0) {
          state = STATE_COMMENT;
          expect(1);
          break;
          }

          if ((flags & 2) != 0) {
            state = STATE_HEADER_CRC;
            expect(2);
            break;
          }

          expect(0);
        }
        break;

     case STATE_COMMENT:
        // Zero-terminated field.
        if ((0xFF & b[pos]) == 0) {
          if ((flags & 2) != 0) {
            state = STATE_HEADER_CRC;
            expect(2);
            break;
          }

          expect(0);
        }
        break;

     case STATE_HEADER_CRC:
        // The two bytes are consumed without being checked.
        expect(0);
        break;
    }
  }
}
