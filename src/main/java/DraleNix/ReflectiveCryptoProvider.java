/*
 * Adapts an object created from a class name to the CryptoProvider interface by calling its
 * methods through reflection. Each list method invokes the same-named no-argument method on the
 * wrapped object. Each getter passes the algorithm name to the matching one-String method and
 * casts the result to the expected type. The TLS hash variants first try a method spelled with
 * "TLS" and fall back to the plain hash methods when that call fails.
 */
package DraleNix;

import java.util.List;

/**
 * A provider that uses reflection to dispatch to an equivalent provider.
 */
class ReflectiveCryptoProvider extends CryptoProvider {
  /**
   * Set to the class name once construction succeeds.
   */
  private String name = "";
  /**
   * Target of every reflective call.
   */
  private Object provider = null;

  /**
   * Capitalize a string (first letter upper case).
   */
  private static String capitalize(String s) {
    // Only the first character changes, so "hash" becomes "Hash". An empty string makes charAt
    // throw.
    char c = s.charAt(0);
    if (!Character.isUpperCase(c)) {
      s = Character.toUpperCase(c) + s.substring(1);
    }
    return s;
  }

  /**
   * Invoke a public method on another object, matching the parameter
   * types to the classes of the arguments.
   */
  private static Object invokeMethod(Object object, String name, Object[] args)
      throws CryptoException {
    try {
      Class[] types = new Class[0];
      if (args != null) {
        types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
          // Parameter types come from the arguments' exact runtime classes, so getMethod finds
          // only a method declared with exactly those types. A null element throws here and is
          // turned into a CryptoException below.
          types[i] = args[i].getClass();
        }
      }

      java.lang.reflect.Method method = object.getClass().getMethod(name, types);
      return method.invoke(object, args);
    } catch (Exception e) {
      throw new CryptoException("Could not call method \"" + name + "\": method does not exist." );
    }
  }

  /**
   * Create an instance of a named object.
   */
  private static Object createInstance(Object provider, String methodName, String objectName, String kind)
      throws CryptoException {
    try {
      // A single String argument, so the target must declare a public method taking exactly one
      // String.
      return invokeMethod(provider, methodName, new Object[] { objectName });
    } catch (Exception e) {
      throw new CryptoException("Could not create instance of " + kind + " \"" + objectName + "\": "
          + DecodeException.describe(e));
    }
  }

  /**
   * Instantiate the object in question.
   */
  public ReflectiveCryptoProvider(String className) throws Exception {
    provider = instantiate(Class.forName(className));
    name = className;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public List getAsymmetricAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider, "getAsymmetricAlgorithms",
        null);
  }

  @Override
  public List getHashAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider, "getHashAlgorithms", null);
  }

  @Override
  public List getTlsHashAlgorithms() throws CryptoException {
    try {
      // A CryptoException here means the TLS-specific call failed, and the general hash list is
      // returned instead.
      return (List) invokeMethod(provider, "getTLSHashAlgorithms", null);
    } catch (CryptoException x) {
      return getHashAlgorithms();
    }
  }

  @Override
  public List getKeyedHashAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider, "getKeyedHashAlgorithms",
        null);
  }

  @Override
  public List getRandomNumberGenerators() throws CryptoException {
    return (List) invokeMethod(provider,
        "getRandomNumberGenerators", null);
  }

  @Override
  public List getSymmetricAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider, "getSymmetricAlgorithms",
        null);
  }

  @Override
  public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException {
    Object o = createInstance(provider, "getAsymmetricAlgorithm",
        name, "symmetric algorithm");
    // The cast throws ClassCastException if the target returns some other type.
    return (AsymmetricAlgorithm) o;
  }

  @Override
  public HashAlgorithm getHashAlgorithm(String name) throws CryptoException {
    Object o = createInstance(provider, "getHashAlgorithm", name,
        "hash algorithm");
    return(HashAlgorithm) o;
  }

  @Override
  public HashAlgorithm getTlsHashAlgorithm(String name) throws CryptoException {
    try {
      Object o = createInstance(provider, "getTLSHashAlgorithm", name,
          "tls hash algorithm");
      return (HashAlgorithm) o;
    } catch (CryptoException x) {
      // Same fallback as getTlsHashAlgorithms, retried with the same name.
      return getHashAlgorithm(name);
    }
  }

  @Override
  public KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException {
    Object o = createInstance(provider, "getKeyedHashAlgorithm",
        name, "keyed hash algorithm");
    return(KeyedHashAlgorithm) o;
  }

  @Override
  public RandomNumberGenerator getRandomNumberGenerator(String name) throws CryptoException {
    Object o = createInstance(provider, "getRandomNumberGenerator",
        name, "random number generator");
    return(RandomNumberGenerator) o;
  }

  @Override
  public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException {
    Object o = createInstance(provider, "getSymmetricAlgorithm",
        name, "symmetric algorithm");
    return(SymmetricAlgorithm) o;
  }

}
