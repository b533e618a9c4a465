/*
 * Converts the byte fields of a key blob into RSA big integers, each read as an unsigned magnitude
 * so a high first bit never makes it negative; a null or empty field leaves its component unset.
 */
package DraleNix;

import java.math.BigInteger;

/**
 *  represents an RsaKey.
*/
class RsaKey extends KeyBase {

  /**
   * Create a RsaKey.
   *
   * @param keyblob keyblob.
   */
  public RsaKey( KeyBlob keyblob, String pwd ) {
    try {
      if ( keyblob.modulus != null && keyblob.modulus.length > 0 )
        modulus = new BigInteger(1, keyblob.modulus );

      if ( keyblob.publicExponent != null && keyblob.publicExponent.length > 0 )
        publicExponent = new BigInteger(1, keyblob.publicExponent );

      if ( keyblob.primeP != null && keyblob.primeP.length > 0 )
        primeP = new BigInteger(1, keyblob.primeP );

      if ( keyblob.primeQ != null && keyblob.primeQ.length > 0 )
        primeQ = new BigInteger(1, keyblob.primeQ );

      if ( keyblob.privateExponent != null && keyblob.privateExponent.length > 0 )
        privateExponent = new BigInteger(1, keyblob.privateExponent );
    } catch (Exception e) {
      // Any failure while converting is reported as code 280 with this message.
      throw new DecodeException(280, "Error decoding key: password was incorrect.");
    }

    setPassword( pwd );
  }
}
