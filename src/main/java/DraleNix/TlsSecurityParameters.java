package DraleNix;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * This class holds per-connection handshake state. The read and write states swap roles depending
 * on isClient.
 */
public class TlsSecurityParameters
{
  // Whether this is the client security parameters.
  public boolean isClient = true;
  // Whether secure renegotiation is enabled.
  public boolean secureRenegotiation = false;
  // The protocol version negotiated for the connection.
  public short protocolVersion;
  // The compression algorithm used.
  public short compressionMethod;
  // The master secret for connection.
  public byte[] masterSecret;
  // The server authentication certificate chain.
  public TlsCertificate certificate = null;
  // The index of the handshake hash.
  public int handshakeHashIndex = 0;
  // The local authentication certificate chain.
  public TlsCertificate localCertificate;
  // The cached RSA key parameters.
  private RsaKeyParams cachedRsaKey;
  /**
   * The flag is separate from the key, so setCachedRsaKey(null) makes getRsaPublicKey return null
   * for an RSA certificate.
   */
  private boolean hasCachedRsaKey = false;
  public KeyExchange keyExchange;
  // The cipher state for the read stream.
  public CipherStateHolder readState = new CipherStateHolder();
  // The cipher state for the write stream.
  public CipherStateHolder writeState = new CipherStateHolder();
  public byte[] clientMacKey;
  public byte[] serverMacKey;
  public byte[] clientWriteKey;
  public byte[] serverWriteKey;
  public byte[] clientIv;
  // The server IV.
  public byte[] serverIv;
  public int cipherSuite;
  // The data for the verification tag.
  public byte[] verifyData;
  public int signatureScheme;
  // Whether this connection resumed from a previous session.
  public boolean resumed;
  // The maximum record data size allowed.
  public int recordSize;
  // The session ticket for the connection.
  public byte[] sessionTicket;
  // The client random bytes.
  public byte[] clientRandom;
  // The server random bytes.
  public byte[] serverRandom;
  // The session ID.
  public byte[] sessionId;
  // The generated RSA key parameters.
  private static RsaKeyParams generatedRsaKey;
  // Lock for generating the RSA key.
  private static Object rsaKeyLock = new Object();
  // Whether the RSA key has been generated.
  private static boolean rsaKeyGenerated = false;

  /**
   * Returns whether this is SSL 3.0 protocol.
   * @return True if SSL 3.0
   **/
  public boolean isSsl3()
  {
    // The values 768 to 772 are the version codes 0x0300 to 0x0304. The "or later" checks rely on
    // newer versions having larger codes.
    return protocolVersion == 768;
  }

  /**
   * Returns whether TLS 1.0 or later is used.
   * @return True if TLS 1.0 or later
   **/
  public boolean isTls10OrLater()
  {
    return protocolVersion >= 769;
  }

  /**
   * Returns whether TLS 1.1 or later is used.
   * @return True if TLS 1.1 or later
   **/
  public boolean isTls11OrLater()
  {
    return protocolVersion >= 770;
  }

  /**
   * Returns whether TLS 1.2 is used.
   * @return True if TLS 1.2
   **/
  public boolean isTls12()
  {
    return protocolVersion == 771;
  }

  /**
   * Returns whether TLS 1.3 is used.
   * @return True if TLS 1.3
   **/
  public boolean isTls13()
  {
    return isTls13Version(protocolVersion);
  }

  /**
   * Gets the cipher state for the stream.
   * @param write
   *   True to get the write cipher state, otherwise get the read cipher state.
   * @return The cipher state
   **/
  public CipherState getState(boolean write)
  {
    return write ? writeState.state : readState.state;
  }

  /**
   * Gets whether the write state is ready to use.
   * @return True if ready to use
   **/
  public boolean isWriteStateReady()
  {
    return writeState.isReady();
  }

  /**
   * Gets whether the read state is ready to use.
   * @return True if ready to use
   **/
  public boolean isReadStateReady()
  {
    return readState.isReady();
  }

  /**
   * Sets the cached RSA key parameters.
   * @param keyParams
   *   The RSA key parameters
   **/
  public void setCachedRsaKey(RsaKeyParams keyParams)
  {
    // A cached key takes priority over the certificate's public key in getRsaPublicKey, but only
    // after that method's key-type check passes.
    cachedRsaKey = keyParams;
    hasCachedRsaKey = true;
  }

  /**
   * Gets the bit size of the key exchange.
   * @return The number of bits
   **/
  public int getKeyBitLength()
  {
    // The order matters: an explicit key exchange comes first, then an export ephemeral key fixed
    // at 512, then the certificate modulus. Any failure, including a null modulus, gives 0.
    if (keyExchange != null)
    {
      return keyExchange.getKeyBits();
    }
    if (isLargeRsaKey())
    {
      // Assume a 512-bit key for the ephemeral RSA.
      return 512;
    }
    try
    {
      RsaKeyParams keyParams = isClient ? getRsaPublicKey(certificate) :
        getRsaPrivateKey(localCertificate);
      BigInteger b = new BigInteger(1, keyParams.modulus);
      return b.bitLength();
    }
    catch (Exception e)
    {
    }
    return 0;
  }

  /**
   * Sets the write keys.
   * @param clientSecret
   *   The client write mac key
   * @param serverSecret
   *   The server write mac key
   * @throws
   *   CryptoFailureException
   **/
  public void setWriteKeys(byte[] clientSecret, byte[] serverSecret) throws
    CryptoFailureException
  {
    // Both MAC secrets go to one state. A client applies them to writing, a server to reading.
    // setReadKeys does the reverse.
    if (isClient)
    {
      writeState.setMacKeys(clientSecret, serverSecret);
    }
    else
    {
      readState.setMacKeys(clientSecret, serverSecret);
    }
  }

  /**
   * Sets the read keys.
   * @param clientSecret
   *   The client write mac key
   * @param serverSecret
   *   The server write mac key
   * @throws
   *   CryptoFailureException
   **/
  public void setReadKeys(byte[] clientSecret, byte[] serverSecret) throws
    CryptoFailureException
  {
    if (isClient)
    {
      readState.setMacKeys(clientSecret, serverSecret);
    }
    else
    {
      writeState.setMacKeys(clientSecret, serverSecret);
    }
  }

  /**
   * Sets the key material.
   * @param clientMaterial
   *   The client write cipher key.
   * @param serverMaterial
   *   The server write cipher key.
   * @throws
   *   CryptoFailureException
   **/
  public void setKeyMaterial(byte[] clientMaterial, byte[] serverMaterial)
    throws CryptoFailureException
  {
    // Each side reads with the peer's key and writes with its own. setIvMaterial follows the same
    // rule.
    if (isClient)
    {
      readState.setKey(serverMaterial);
      writeState.setKey(clientMaterial);
    }
    else
    {
      readState.setKey(clientMaterial);
      writeState.setKey(serverMaterial);
    }
  }

  /**
   * Sets the IV material.
   * @param clientMaterial
   *   The client write IV.
   * @param serverMaterial
   *   The server write IV.
   * @throws
   *   CryptoFailureException
   **/
  public void setIvMaterial(byte[] clientMaterial, byte[] serverMaterial)
    throws CryptoFailureException
  {
    if (isClient)
    {
      readState.setIv(serverMaterial);
      writeState.setIv(clientMaterial);
    }
    else
    {
      readState.setIv(clientMaterial);
      writeState.setIv(serverMaterial);
    }
  }

  /**
   * Returns whether the version is TLS 1.3.
   * @param version
   *   The version to check
   * @return True if TLS 1.3
   **/
  public static boolean isTls13Version(int version)
  {
    return version == 772;
  }

  /**
   * Sets the hash algorithm to use.
   **/
  public void selectHashAlgorithm()
  {
    // readState.state must be assigned before this call. The index chosen here drives
    // computeHandshakeHash, encryptByProtocol and signData.
    handshakeHashIndex = readState.state.getHashIndex(protocolVersion);
  }

  /**
   * Computes the hash for the handshake message.
   * @param handshakeHash
   *   The handshake message to compute hash from
   * @return The hash computed from the handshake message
   * @throws
   *   CryptoFailureException 
   **/
   
  public byte[] computeHandshakeHash(byte[] handshakeHash) throws
    CryptoFailureException
  {
    // Index 0 means combined MD5 and SHA-1, 1 means SHA-256 and 2 means SHA-384. Any other value
    // throws.
    switch (handshakeHashIndex)
    {
      case 0:
      {
        return Digests.getCombinedDigest("MD5SHA1").digest(handshakeHash);
      }
      case 1:
      {
        return Digests.getDigest("SHA256").digest(handshakeHash);
      }
      case 2:
      {
        return Digests.getDigest("SHA384").digest(handshakeHash);
      }
    }
    throw new CryptoException(276, "Unsupported TLS version.");
  }

  /**
   * Computes the certificate verify data.
   * @param handshakeHash
   *   The handshake messages
   * @param isCertVerify
   *   Whether to include the certificate verify messages
   * @return The certificate verify data
   * @throws
   *   CryptoFailureException 
   **/
  public byte[] computeCertificateVerify(byte[] handshakeHash, boolean
    isCertVerify) throws CryptoFailureException
  {
    handshakeHash = computeHandshakeHash(handshakeHash);
    ByteArrayBuilder b = new ByteArrayBuilder();
    // The signed content is 64 bytes of 0x20, then a context string, a zero byte and the
    // transcript hash.
    for (int i = 0; i < 64; ++i)
    {
      b.appendByte((byte)0x20);
    }
    // The context string depends on both role and isCertVerify. A client with isCertVerify uses
    // the client string, and a server with isCertVerify uses the server string.
    if (isClient)
    {
      if (isCertVerify)
      {
        b.appendRaw(TlsConstants.CLIENT_CERT_VERIFY);
      }
      else
      {
        b.appendRaw(TlsConstants.SERVER_CERT_VERIFY);
      }
    }
    else
    {
      if (isCertVerify)
      {
        b.appendRaw(TlsConstants.SERVER_CERT_VERIFY);
      }
      else
      {
        b.appendRaw(TlsConstants.CLIENT_CERT_VERIFY);
      }
    }
    b.appendByte((byte)0x00);
    b.appendRaw(handshakeHash);
    boolean sign = false;
    int scheme = isCertVerify ? signatureScheme : cipherSuite;
    // Schemes 2055 and 2056 (Ed25519, Ed448) take the content unhashed.
    if (scheme == 2055 ||
     scheme == 2056)
    {
      sign = true;
    }
    if (sign)
    {
      return b.toByteArray();
    }
    // Every other scheme signs a digest of the content, using the hash named for that scheme.
    return Digests.getDigest(TlsConstants.getHashAlgorithmName(scheme)).digest
      (b.toByteArray());
  }

  /**
   * Gets the label for certificate verify data.
   * @param forSign
   *   Whether to generate for the sign operation 
   * @return The label
   **/
  public byte[] getCertVerifyLabel(boolean forSign)
  {
    // forSign selects this side's label, and the other case selects the peer's. SSL 3.0 uses its
    // own pair.
    if (forSign)
    {
      if (isSsl3())
      {
        return isClient ? TlsConstants.CLIENT_LABEL_SSL3 :
          TlsConstants.SERVER_LABEL_SSL3;
      }
      return isClient ? TlsConstants.CLIENT_LABEL_LEGACY :
        TlsConstants.SERVER_LABEL_LEGACY;
    }
    else
    {
      if (isSsl3())
      {
        return isClient ? TlsConstants.SERVER_LABEL_SSL3 :
          TlsConstants.CLIENT_LABEL_SSL3;
      }
      return isClient ? TlsConstants.SERVER_LABEL_LEGACY :
        TlsConstants.CLIENT_LABEL_LEGACY;
    }
  }

  /**
   * Gets the client and server random bytes.
   * @return The client and server random pair
   **/
  public ClientServerRandoms getClientServerRandoms()
  {
    return new ClientServerRandoms(clientRandom, serverRandom);
  }

  /**
   * Copies settings from another security parameters object.
   * @param p
   *   The parameters to copy from
   **/
  public void copyFrom(TlsSecurityParameters p)
  {
    // Only session-level fields are copied. Role, key exchange, cipher suite, signature scheme,
    // derived keys and cipher states stay as they are. Arrays are shared by reference, so in-place
    // changes show in both objects.
    masterSecret = p.masterSecret;
    compressionMethod = p.compressionMethod;
    secureRenegotiation = p.secureRenegotiation;
    serverRandom = p.serverRandom;
    cachedRsaKey = p.cachedRsaKey;
    hasCachedRsaKey = p.hasCachedRsaKey;
    localCertificate = p.localCertificate;
    certificate = p.certificate;
    protocolVersion = p.protocolVersion;
    sessionId = p.sessionId;
    clientRandom = p.clientRandom;
    handshakeHashIndex = p.handshakeHashIndex;
  }

  /**
   * Gets whether the connection will be using a large RSA key for
   * the ephemeral RSA key exchange.
   * @return True if using a large RSA key
   **/
  public boolean isLargeRsaKey()
  {
    // This applies only when the read state uses export RSA. A missing local certificate, or an
    // unreadable key, also counts as large.
    if (readState.state.isExportRsa())
    {
      // A local certificate key larger than 512 bits counts as large.
      if (localCertificate != null)
      {
        try
        {
          RsaKeyParams keyParams = getRsaPrivateKey(localCertificate);
          BigInteger b = new BigInteger(1, keyParams.modulus);
          return b.bitLength() > 512;
        }
        catch (CryptoFailureException e1)
        {
          return true;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Gets the generated 512-bit RSA key or generates it.
   * @return The RSA key
   * @throws
   *   CryptoFailureException
   **/
  public static RsaKeyParams getOrGenerateRsaKey() throws
    CryptoFailureException
  {
    // The key is generated once per process and shared by all instances. The second check under
    // the lock stops concurrent first callers from generating it twice.
    if (!rsaKeyGenerated)
    {
      synchronized (rsaKeyLock)
      {
        if (!rsaKeyGenerated)
        {
          RsaKeyPairGenerator pg =
            Digests.getKeyPairGenerator
              ("RSA");
          Digests.initKeyGenerator(pg, 512);
          generatedRsaKey = pg.generateParams(true);
          rsaKeyGenerated = true;
        }
      }
    }
    return generatedRsaKey;
  }

  /**
   * Joins the nonce in front of the additional data, when present, and
   * passes it on to {@link #encryptByProtocol}.
   * @param data
   *   The data to encrypt
   * @param nonce
   *   The prefix for the additional data, may be empty
   * @param additionalData
   *   Additional data used for the encryption
   * @param protocol
   *   The value passed on to the cipher helper
   * @return The encrypted data
   * @throws
   *   Exception
   **/
  public byte[] encryptWithNonce(byte[] data, byte[] nonce,
    byte[] additionalData, int protocol) throws Exception
  {
    // An empty nonce leaves additionalData unchanged. nonce must not be null.
    if (nonce.length > 0)
    {
      additionalData = TlsConstants.concat(nonce, additionalData);
    }
    return encryptByProtocol(data, additionalData, protocol);
  }

  /**
   * Encrypts the data with the helper chosen by protocol version and
   * handshake hash.
   * @param data
   *   The data to encrypt
   * @param additionalData
   *   Additional data used for the encryption
   * @param protocol
   *   The value passed on to the cipher helper
   * @return The encrypted data
   * @throws
   *   Exception
   **/
  public byte[] encryptByProtocol(byte[] data, byte[] additionalData, int
    protocol) throws Exception
  {
    // SSL 3.0 is checked first, whatever the hash index. Index values other than 1 and 2 fall
    // through to MD5 and SHA-1.
    if (isSsl3())
    {
      return CipherHelper.prfSsl3(data, additionalData, protocol);
    }
    if (handshakeHashIndex == 1)
    {
      return CipherHelper.prfSha256(data, additionalData, protocol);
    }
    if (handshakeHashIndex == 2)
    {
      return CipherHelper.prfSha384(data, additionalData, protocol);
    }
    return CipherHelper.prfMd5Sha1(data, additionalData, protocol);
  }

  /**
   * Writes the premaster secret using public-key encryption.
   * @param premaster
   *   The premaster secret
   * @param writer
   *   The HandshakeWriter for the output
   * @throws
   *   Exception
   **/
  public void writeEncryptedPremaster(byte[] premaster, HandshakeWriter writer)
    throws Exception
  {
    TlsCertificate cert = certificate;
    if (cert.getKeyType() == 1)
    {
      RsaKeyParams pub = getRsaPublicKey(cert);
      byte[] data = Digests.rsaEncrypt(pub, premaster, false);
      int length = data.length;
      // The length prefix is written only for TLS 1.0 and later.
      if (isTls10OrLater())
      {
        writer.writeUint16(length);
      }
      // Because length equals data.length, the offset is 0 and the whole ciphertext is written.
      // SSL 3.0 gets no two-byte length prefix.
      writer.writeBytes(data, data.length - length, length);
      return;
    }
    throw new CryptoException(278,
      "Public Key Encryption only supported with RSA certificates");
  }

  /**
   * Decrypts the premaster secret.
   * @param data
   *   The premaster data to decrypt
   * @return The premaster secret
   * @throws
   *   Exception
   **/
  public byte[] decryptPremaster(byte[] data) throws Exception
  {
    TlsCertificate cert = localCertificate;
    // Use the 512-bit ephemeral RSA key if the local certificate key size is larger than 512 bits.
    if (cert.getKeyType() == 1)
    {
      // One leading zero byte is stripped from the decrypted value.
      return stripLeadingZero(Digests.rsaDecrypt(isLargeRsaKey() ?
        getOrGenerateRsaKey() : getRsaPrivateKey(cert), data, false));
    }
    else
    {
      throw new CryptoException(278,
        "Public Key Encryption only supported with RSA certificates");
    }
  }

  /**
   * Verifies the signature during the handshake.
   * @param verify
   *   The verify messages
   * @param signature
   *   The signature
   * @param hashName
   *   The name of the hash algorithm
   * @return True if the signature is verified successfully
   * @throws
   *   Exception
   **/
  public boolean verifySignature(byte[] verify, byte[] signature, String
    hashName) throws Exception
  {
    return verifySignatureWithCert(certificate, verify, signature, hashName,
      isRsaPssScheme(cipherSuite));
  }

  /**
   * Verifies the signature during the handshake.
   * @param verify
   *   The verify messages
   * @param signature
   *   The signature
   * @param hashName
   *   The name of the hash algorithm
   * @param isRsaPss
   *   True if for the RSA-PSS scheme
   * @return True if the signature is verified successfully
   * @throws
   *   Exception
   **/
  public boolean verifySignatureWithFlag(byte[] verify, byte[] signature,
    String hashName, boolean isRsaPss) throws Exception
  {
    return verifySignatureWithCert(certificate, verify, signature, hashName,
      isRsaPss);
  }

  private boolean verifySignatureWithCert(TlsCertificate cert, byte[] verify,
    byte[] signature, String hashName, boolean isRsaPss) throws Exception
  {
    // Key type 1 is verified as RSA, 3 as EC with the named hash, and 4 as raw EC with no hash
    // name. Any other type goes to DSA, which throws unless the type is 2.
    if (cert.getKeyType() == 1)
    {
      return Digests.rsaVerify(getRsaPublicKey(cert), signature, verify,
        hashName, isRsaPss, hashName, -1);
    }
    if (cert.getKeyType() == 3)
    {
      return Digests.ecVerify(getEcKeyParams(cert), signature, verify,
        hashName);
    }
    else if (cert.getKeyType() == 4)
    {
      return Digests.ecVerifyRaw(getEcKeyParams(cert), signature, verify, "");
    }
    else
    {
      return Digests.dsaVerify(getDsaPublicParams(cert), signature, verify,
        hashName);
    }
  }

  /**
   * Signs the handshake data.
   * @param handshakeHash
   *   The handshake data
   * @return The signed data
   * @throws
   *   CryptoFailureException
   **/
  public byte[] signData(byte[] handshakeHash) throws CryptoFailureException
  {
    TlsCertificate cert = localCertificate;
    if (cert.getKeyType() == 1)
    {
      // The hash names follow computeHandshakeHash's index. In TLS 1.3 the signature scheme's hash
      // replaces them.
      String name = "MD5SHA1";
      if (handshakeHashIndex == 1)
      {
        name = "SHA256";
      }
      if (handshakeHashIndex == 2)
      {
        name = "SHA384";
      }
      RsaKeyParams keyParams = getRsaPrivateKey(cert);
      if (isTls13())
      {
        name = TlsConstants.getHashAlgorithmName(signatureScheme);
      }
      return Digests.rsaSign(keyParams, handshakeHash, name,
        isRsaPssScheme(signatureScheme));
    }
    else if (cert.getKeyType() == 3)
    {
      String name = "MD5SHA1";
      if (handshakeHashIndex == 1)
      {
        name = "SHA256";
      }
      if (handshakeHashIndex == 2)
      {
        name = "SHA384";
      }
      if (isTls13())
      {
        name = TlsConstants.getHashAlgorithmName(signatureScheme);
      }
      EcKeyParams keyParams = getEcKeyParams(cert);
      return Digests.ecSign(keyParams, handshakeHash, name, false, null, 0,
        true);
    }
    else if (isTls13() && cert.getKeyType() == 4)
    {
      EcKeyParams keyParams = getEcKeyParams(cert);
      return Digests.ecSignRaw(keyParams, handshakeHash, "");
    }
    else
    {
      byte[] sig = null;
      DsaKeyParams keyParams = getDsaPrivateParams(cert);
      sig = Digests.dsaSign(keyParams, handshakeHash, "SHA1");
      // The DSA signature is split into r, the first 20 bytes, and s, the rest, and then
      // re-encoded. A 40-byte signature gives 20 bytes each. Fewer than 20 bytes throws.
      int len = 160 / 8;
      byte[] rb = new byte[len];
      byte[] sb = new byte[sig.length - rb.length];
      System.arraycopy(sig, 0, rb, 0, rb.length);
      System.arraycopy(sig, rb.length, sb, 0, sb.length);
      sig = Digests.encodeDsaSignature(rb, sb);
      return sig;
    }
  }

  /**
   * Strip a leading zero if found.
   *
   * @param n The input number.
   * @return The output number.
   */
  public static byte[] stripLeadingZero(byte[] n)
  {
    // n must be non-empty, and at most one zero byte is removed. For example, 255 from
    // BigInteger.toByteArray is {0x00, 0xFF}, which becomes {0xFF}.
    if (n[0] == 0)
    {
      // Compact it to remove the leading zero byte.
      byte[] tmp = new byte[n.length - 1];

      System.arraycopy(n, 1, tmp, 0, tmp.length);

      n = tmp;
    }
    return n;
  }

  /**
   * Gets the RSA private key.
   * @param cert
   *   The certificate to use to get the private key
   * @return The RSA key parameters
   * @throws
   *   CryptoFailureException
   **/
  private RsaKeyParams getRsaPrivateKey(TlsCertificate cert) throws
    CryptoException, CryptoFailureException
  {
    if (cert == null)
    {
      throw new CryptoException(278,
        "Have no Certificate to get private keys from");
    }
    RsaKeyParams parms = new RsaKeyParams();
    RSAPrivateKey key = (RSAPrivateKey)cert.getPrivateKey();

    // Every component is converted with toUnsignedBytes. The CRT fields are filled only for CRT
    // keys and stay unset otherwise.
    parms.modulus = toUnsignedBytes(key.getModulus());
    parms.privateExponent = toUnsignedBytes(key.getPrivateExponent());

    if (key instanceof RSAPrivateCrtKey)
    {
      RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
      parms.publicExponent = toUnsignedBytes(crt.getPublicExponent());
      parms.primeP = toUnsignedBytes(crt.getPrimeP());
      parms.primeQ = toUnsignedBytes(crt.getPrimeQ());
      parms.primeExponentP = toUnsignedBytes(crt.getPrimeExponentP());
      parms.primeExponentQ = toUnsignedBytes(crt.getPrimeExponentQ());
      parms.crtCoefficient = toUnsignedBytes(crt.getCrtCoefficient());
    }
    return parms;
  }

  /**
   * Gets the RSA public key.
   * @param cert
   *   The certificate to use to get the public key
   * @return The RSA key parameters
   **/
  private RsaKeyParams getRsaPublicKey(TlsCertificate cert) throws
    CryptoException
  {
    if (cert == null || cert.getKeyType() != 1)
    {
      throw new CryptoException(278,
        "No RSA Public Key Available");
    }
    if (hasCachedRsaKey)
    {
      return cachedRsaKey;
    }
    RSAPublicKey key = (RSAPublicKey)cert.getPublicKey();
    RsaKeyParams parms = new RsaKeyParams();
    // A missing public key yields parameters whose modulus and exponent are null.
    if (key != null)
    {
      parms.modulus = toUnsignedBytes(key.getModulus());
      parms.publicExponent = toUnsignedBytes(key.getPublicExponent());
    }
    return parms;
  }

  /**
   * Gets the DSA private key.
   * @param cert
   *   The certificate to use to get the private key
   * @return The DSA key parameters
   **/
  private DsaKeyParams getDsaPrivateParams(TlsCertificate cert)
  {
    if (cert == null)
    {
      throw new CryptoException(278,
        "Have no Certificate to get private keys from");
    }
    DSAPrivateKey key = (DSAPrivateKey)cert.getPrivateKey();
    DsaKeyParams sk = new DsaKeyParams();
    DSAParams parms = null;
    if (key != null)
    {
      sk.x = toUnsignedBytes(key.getX());
      parms = key.getParams();
    }
    if (parms != null)
    {
      sk.p = toUnsignedBytes(parms.getP());
      sk.g = toUnsignedBytes(parms.getG());
      sk.q = toUnsignedBytes(parms.getQ());
    }
    return sk;
  }

  /**
   * Gets the DSA public key.
   * @param cert
   *   The certificate to use to get the public key
   * @return The DSA key parameters
   **/
  private DsaKeyParams getDsaPublicParams(TlsCertificate cert)
  {
    if (cert == null || cert.getKeyType() != 2)
    {
      throw new CryptoException(278,
        "No DSA Public Key Available");
    }
    DSAPublicKey key = (DSAPublicKey)cert.getPublicKey();
    if (key == null)
    {
      throw new CryptoException(278,
        "No DSA Public Key Available");
    }
    DsaKeyParams sk = new DsaKeyParams();
    DSAParams parms = null;
    if (key != null)
    {
      sk.y = toUnsignedBytes(key.getY());
      parms = key.getParams();
    }
    if (parms != null)
    {
      sk.p = toUnsignedBytes(parms.getP());
      sk.g = toUnsignedBytes(parms.getG());
      sk.q = toUnsignedBytes(parms.getQ());
    }
    return sk;
  }

  /**
   * Gets the EC public key.
   * @param cert
   *   The certificate to use to get the public key
   * @return The EC key parameters
   **/
  private EcKeyParams getEcKeyParams(TlsCertificate cert)
  {
    // Key type 4 uses the plain converter, and every other type uses the legacy one.
    if (cert.getKeyType() == 4)
    {
      return EcKeyConverter.toEcKeyParams(cert);
    }
    else
    {
      return EcKeyConverter.toEcKeyParamsLegacy(cert);
    }
  }

  /**
   * Converts a big integer to a byte array.
   * @param n
   *   The big integer to convert
   * @return The unsigned byte array
   **/
  private byte[] toUnsignedBytes(BigInteger n)
  {
    if (n == null)
    {
      return null;
    }
    // For a non-negative n this gives the minimal big-endian magnitude with no sign byte. Zero
    // becomes an empty array.
    n = new BigInteger(1, n.toByteArray());
    byte[] b = n.toByteArray();
    return stripLeadingZero(b);
  }

  /**
   * Gets whether the scheme is RSA-PSS.
   * @param scheme
   *   The scheme to check
   * @return True if the scheme is RSA-PSS
   **/
  private boolean isRsaPssScheme(int scheme)
  {
    // 2052 to 2054 (0x0804 to 0x0806) are the RSA-PSS schemes. They count as PSS only under TLS
    // 1.3.
    return isTls13() && (scheme == 2052 ||
      scheme == 2053 ||
      scheme == 2054);
  }
}
