/*
 * RIPEMD160 digest that passes the algorithm name and optional initial data to BaseDigestRaw; the
 * no-argument form passes null.
 */
package DraleNix;

public class Ripemd160Digest extends BaseDigestRaw
{
  public Ripemd160Digest()
    throws CryptoOperationException
  {
    this(null);
  }
  
  public Ripemd160Digest(byte[] data) throws CryptoOperationException {
    super("RIPEMD160", data);
  }
}
