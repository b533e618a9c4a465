/*
 * Decodes compressed input as a small state machine driven by repeated decodeNext calls. State 0
 * waits for available input and then builds an inflating stream over the input and the configured
 * source. State 1 copies decoded bytes into the output until it is full, and finish moves to a
 * finishing state that the next call turns into the done state 7. decodeNext returns true only
 * when decoding reaches its end.
 */
package DraleNix;

class CompressedDataReader extends DecoderBase
{
  private InflaterStream decoderStream = null;
  
  private DataSource source = null;
  
  private InflaterInput inflaterInput = null;
  
  protected static final int STATE_ACTIVE = 1;
  
  protected static final int STATE_FINISHING = 14;
  
  public CompressedDataReader() {}
  
  @Override
  protected boolean decodeNext() {
    try {
      switch (this.state) {
        case 0:
          if (this.input.available() < 1)
            return false; 
          // The current source reference is handed over here, so a later setSource does not reach
          // a pipeline that is already built.
          this.inflaterInput = new InflaterInput(this.input, this.source);
          this.decoderStream = new InflaterStream(this.inflaterInput);
          this.decoderStream.start();
          this.state = STATE_ACTIVE;
          break;
        case STATE_ACTIVE:
          break;
        case 7:
          return false;
        case STATE_FINISHING:
          this.state = 7;
          return true;
        default:
          throw new DecodeException(199, "End of case statement!");
      } 
      // Copy decoded bytes while the output has room
      while (this.output.remaining() > 0) {
        int read = this.decoderStream.read();
        if (read == -1) {
          this.state = 7;
          return true;
        } 
        this.output.write(read);
      } 
      return false;
    } catch (DecodeException decodeException) {
      // Code 130 returns false instead of propagating; other decode errors pass through unchanged,
      // and any other exception becomes code 104.
      if (decodeException.getCode() == 130)
        return false; 
      throw decodeException;
    } catch (Exception exception) {
      throw new DecodeException(104, "Error decoding compressed data.");
    } 
  }
  
  @Override
  public void finish() {
    this.state = STATE_FINISHING;
  }
  
  public void setSource(DataSource source) {
    this.source = source;
  }
}
