/*
 * Base for asymmetric algorithms. getInstance maps an exact, case-sensitive name to one of three
 * subclasses and defaults to RSA. Subclasses fill the protected strength and components fields.
 * setStrength checks a new strength against those components, and getComponents returns a shallow
 * copy of the array.
 */
package DraleNix;

public abstract class AsymmetricAlgorithm
{
  protected int strength;
  protected KeyComponent[] components;
  
  public static AsymmetricAlgorithm getInstance()
    throws Exception
  {
    return getInstance("RSA");
  }
  
  public static AsymmetricAlgorithm getInstance(String algorithm)
    throws Exception
  {
    if (algorithm.equals("DSA")) {
      return new DsaAlgorithm();
    } else if (algorithm.equals("RSA")) {
      return new RsaAlgorithm();
    } else if (algorithm.equals("ElGamal")) {
      return new ElGamalAlgorithm();
    }

    // Any other spelling, such as "rsa", ends here. A null name fails earlier, at the equals call.
    throw new Exception("Cryptographic algorithm " + algorithm + " is not supported.");
  }
  
  static String stripWhitespace(String str) {
    return stripWhitespaceRange(str, 0, str.length());
  }

  /**
   * Copies the len characters starting at offset and drops each one that Character.isWhitespace
   * accepts. The first pass counts the characters that survive so the result array is sized
   * exactly: " a b" with offset 0 and len 4 yields "ab".
   */
  static String stripWhitespaceRange(String str, int offset, int len) {
    int count = 0;
    int pos = 0;

    for (int k = 0; k < len; k++) {
      if (!Character.isWhitespace(str.charAt(offset + k)))
        count++;
    }
    char[] chars = new char[count];

    for (int k = 0; k < len; k++) {
      if (!Character.isWhitespace(str.charAt(offset + k))) {
        chars[pos] = str.charAt(offset + k);
        pos++;
      }
    }
    return new String(chars);
  }
  
  public abstract String getName();

  public abstract String getAlgorithmId();

  public int getStrength()
  {
    return strength;
  }
  
  public void setStrength(int newStrength)
    throws CryptoException
  {
    // Validity is judged against this instance's components array. On failure, invalidStrength is
    // called with that array before the assignment line.
    if (!CryptoUtils.isValidStrength(components, newStrength))
      CryptoUtils.invalidStrength(components);
    strength = newStrength;
  }

  public KeyComponent[] getComponents() {
    return components.clone();
  }
}
