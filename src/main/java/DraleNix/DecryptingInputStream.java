package DraleNix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts a stream laid out as salt, a 2-byte password check, ciphertext, then a 10-byte
 * authentication code. totalLen covers all four parts.
 */
public class DecryptingInputStream extends InputStream {
  
  final static int FOOTER_LENGTH = 10; // authentication code length in bytes

  byte[] header = null;
  byte[] passwordCheck = new byte[2];
  byte[] encKey = null;
  byte[] authKey = null;
  
  InputStream source;
  AesCipher cipher = null;
  AesKeyInfo keyInfo = null;
  
  byte[] buffer = new byte[16000]; // input buffer
  int bufferPos = 0; // buffer read position
  int bufferEnd = 0; // end of buffer contents (position for next read)
  boolean finalBlock = false; // have we processed the last block of input?
  long totalLength = 0;  // total length of the encrypted entry, including header and footer
  long bytesRead = 0;  // bytes consumed so far, including the header

  byte[] footer = null; // authentication code that follows the encrypted data
  HmacEngine hmacEngine = null;
    
  public DecryptingInputStream(InputStream input, byte[] password, int keySize, long totalLen, AesKeyDeriver keyInfoGenerator) throws IOException, DecodeException
  {
    try {
      source = input;
      footer = new byte[FOOTER_LENGTH];
      
      keyInfo = new AesKeyInfo(keySize);
      
      header = new byte[keyInfo.getSaltLength()];
      // Salt length follows from keySize. readFully throws on a short source instead of leaving
      // zero bytes in the header.
      new DataInputStream(input).readFully(header, 0, keyInfo.getSaltLength());
      new DataInputStream(input).readFully(passwordCheck, 0, 2);
      
      keyInfoGenerator.derive(password, header, keyInfo);
      encKey = keyInfoGenerator.getEncryptionKey();
      authKey = keyInfoGenerator.getAuthenticationKey();
      
      // A wrong password is caught here from the two verifier bytes alone, before any data is read
      // or decrypted.
      if (!ByteUtils.bytesEqual(keyInfoGenerator.getPasswordVerifier(), passwordCheck)) {
        throw new DecodeException(105, "The password is missing or incorrect.");
      }
            
      cipher = new AesCipher(encKey);
      hmacEngine = new HmacEngine(authKey);
      hmacEngine.init();
    }
    catch (CryptoException spex) {
      throw new DecodeException(199, "Error creating keys.");
    }

    totalLength = totalLen;
    // Counts the salt and check bytes already consumed, so the end test in fillBuffer measures
    // only ciphertext and footer.
    bytesRead = header.length + 2;
  }
  
  /**
   * Rounds up to a multiple of granularity, e.g. roundUp(1000, 16) = 1008.
   */
  private int roundUp(int value, int granularity) {
    return (value + granularity - 1) / granularity * granularity;
  }
  
  // overall plan is to copy data from source InputStream into buffer
  // decrypting the contents of the buffer; then the callers read operation will
  // copy from the buffer into its destination buffer.
  // the earliest steps must work with the raw data field, where the calls from the subsequent read operations
  // must work with the decrypted data.

  private int fillBuffer(int requestedLength) throws IOException {
    // ensure that requestedLength unencrypted bytes are available.
    // if requestedLen is 1, returns 1 or -1 if EOF.
    
    if (bufferPos == buffer.length) {
      // Only a fully consumed buffer is reset. Otherwise new data is appended after bufferEnd.
      bufferPos= 0;
      bufferEnd= 0;
    }
    
    // number of decrypted bytes not yet consumed from the current buffer
    int cryptLen = 0;
    int origPos = bufferEnd;
    cryptLen = bufferEnd-bufferPos;
    if (cryptLen >= requestedLength)
      return requestedLength;
    
    // After the final block the source is not read again. Leftover decrypted bytes are returned,
    // then -1.
    if (finalBlock)
      if (cryptLen > 0) {
        return cryptLen;
      } else
        return -1;
    
    int wantLen = 0;
    boolean lastPacket = false;
    
    if (bufferEnd < buffer.length) {
      // room left in buffer
      wantLen = 1024;
      // Example: requestedLength 3001 with 200 bytes buffered reads roundUp(2801, 16) = 2816 bytes
      // instead of 1024.
      if (requestedLength > wantLen + cryptLen) {
        // want 1K or enough to satisfy request, whichever is larger
        wantLen = roundUp(requestedLength-cryptLen, cipher.getBlockSize());
      }

      // now, wantLen tells us how many bytes are desired.
      // make sure we don't overflow the current buffer.
      if (wantLen > buffer.length-bufferEnd)
        wantLen = buffer.length-bufferEnd;
      
      // test for reaching the end
      if (bytesRead + cryptLen + FOOTER_LENGTH + wantLen >= totalLength) {
        // in this case, wantLen is the size of the last block plus the footer
        wantLen = (int) (totalLength - cryptLen - FOOTER_LENGTH - bytesRead);
        // The cut leaves exactly the remaining ciphertext, so the 10 footer bytes stay in source
        // for the loop below.
        lastPacket = true;
      }
    }
    
    int lenRead;
    // read may return fewer bytes than asked, so this loops until wantLen is met. EOF before that
    // means truncated input.
    while (wantLen > 0) {
      lenRead = source.read(buffer, bufferEnd, wantLen);
      if (lenRead == -1)
        throw new IOException("Unexpected EOF; AES footer not found.");
      wantLen -= lenRead;
      bufferEnd += lenRead;
    }
    
    // note that unencryptedLen means encrypted but not yet decrypted.
    int unencryptedLen = bufferEnd-origPos;
    if (lastPacket) {
      finalBlock = true;
      // final block may have a length that is indivisible by the block size.
      // equalize
      unencryptedLen = roundUp(unencryptedLen, cipher.getBlockSize());
      
      // read test code from end of this block, then compare with calculated value
      for (int i = 0; i < footer.length; i++) {
        int nextByte = source.read();  // int has 8 bits and leading zeros if a positive value; -1 if EOF
        
        if (nextByte == -1)
          throw new IOException("Unexpected end of AES data: could not read footer.");
        
        footer[i] = (byte) nextByte;
      }
      
    }
      
    // feed the encrypted data to the authentication code
    try {
      // The MAC covers the ciphertext. It must run before cipher.process, which overwrites the
      // same buffer range with plaintext.
      hmacEngine.update(buffer, origPos, bufferEnd-origPos, buffer, origPos);
      
      if (lastPacket) {
        // check authentication code and throw exception if no match
        hmacEngine.doFinal(Constants.EMPTY_BYTES, 0, 0);
        // Only the first FOOTER_LENGTH bytes of the computed MAC are compared, matching the stored
        // 10-byte code.
        byte[] authCode = CryptoUtils.getMac(hmacEngine);
        for (int i = 0; i < footer.length; i++)
          if (footer[i] != authCode[i])
            throw new IOException("Authentication code mismatch in AES block.");

      }
    } catch (Exception e) {
      // Every failure here, including a MAC mismatch, surfaces to callers as an IOException.
      throw new IOException(DecodeException.messageOf(e));
    }
    
    // On the last packet the length was rounded up to the block size, so this may cover bytes past
    // bufferEnd. Those are never handed out, because available stops at bufferEnd.
    cipher.process(buffer, origPos, unencryptedLen);
    
    // At most requestedLength is returned. It can be fewer at end of data or when the buffer has
    // no more room.
    int available = bufferEnd-bufferPos;
    if (available >= requestedLength)
      available = requestedLength;
    
      
    return available;
    
  }
  
  @Override
  public int read() throws IOException {
    // Returns -1 once all ciphertext has been delivered, i.e. when only the footer remains of
    // totalLength.
    if (fillBuffer(1) == -1)
      return -1;
    // test if we've reached decrypted end-of-file.
    if (bytesRead+FOOTER_LENGTH == totalLength)
      return -1;

    bytesRead += 1;
    return buffer[bufferPos++] & 0xFF;
  }

  @Override
  public int read(byte[] dest, int off, int len) throws IOException {
    if (len == 0)
      return 0;

    // May return fewer than len bytes, so callers must loop.
    int lenRead = fillBuffer(len);
    if (lenRead == -1)
      return -1;

    System.arraycopy(buffer, bufferPos, dest, off, lenRead);
    
    bufferPos += lenRead;
    bytesRead += lenRead;

    return lenRead;
  }

  
}
