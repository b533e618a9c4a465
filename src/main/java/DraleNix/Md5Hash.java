/*
 * MD5 hash algorithm; the no-argument constructor passes a null key.
 */
package DraleNix;

public class Md5Hash extends HashAlgorithm {

  public Md5Hash() throws HashException {
    this(null);
  }

  public Md5Hash(byte[] key) throws HashException {
    super("MD5", key);
  }    
  
}
