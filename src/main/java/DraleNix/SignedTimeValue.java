/*
 * Time value kept as a separate sign plus hour, minute, second and nanosecond fields, readable
 * through getters only; the constructor takes minute before hour, so argument order matters.
 */
package DraleNix;

public class SignedTimeValue
  extends BaseValue {
  
  private short sign;
  private int nanos;
  private short minute;
  private short hour;
  private short second;

  public SignedTimeValue(short sign, int nanos, 
      short minute, short hour, short second) {
    this.sign = sign;
    this.nanos = nanos;
    this.minute = minute;
    this.hour = hour;
    this.second = second;
  }
  
  public short getSign() {
    return sign;
  }
  
  public int getNanos() {
    return nanos;
  }
  
  public short getHour() {
    return hour;
  }
  
  public short getMinute() {
    return minute;
  }
  
  public short getSecond() {
    return second;
  }

}
