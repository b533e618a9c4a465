package DraleNix;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Computes hash fingerprint from a stream.
 */
public class StreamDigest extends BaseDigest {
	// Progress listener
    protected ProgressListener listener = null;
   
    // Input stream
    protected InputStream input = null;
  
	/* Stores file name */
    protected ByteAccumulator fileName = new ByteAccumulator();
    /* Stores data */
    protected ByteStore data = new ByteStore();
    /* Stores hash output */
    private ByteAccumulator output = new ByteAccumulator();
    /* Store key */
    private ByteAccumulator keyBytes = new ByteAccumulator();
    /* Controls the conversion applied to the output in getHash() */
    private boolean keepBuffered;    
    /* Algorithm: 0=SHA1, 1=SHA224, 2=SHA256,3=SHA384, 4=SHA512, 5=MD2, 
    	6=MD4, 7=MD5, 8=RIPEMD160, 9=MD5+SHA1, 10=HMACMD5, 11=HMACSHA1, 
    	12=HMACSHA224, 13=HMACSHA256, 14=HMACSHA384, 15=HMACSHA512, 
    	16=HMACRIPEMD160, 17=SHA3-224, 18=SHA3-256, 19=SHA3-384, 20=SHA3-512,
    	21=SHA512/224, 22=SHA512/256 */
    private int algorithm;
    /* Mode: 0=hash, 1=HMAC without key, 2=HMAC with key, 3=HMAC finished, 4=hash finished */
    private int mode;
    /* Total size */
    private long totalSize;
    /* Bytes processed */
    private long bytesProcessed;
    /* Using platform hash */
    private boolean usePlatformHash = false;
    
    /* Hash and HMAC engines */
    protected Digest hashEngine;
    /**
     * initAlgorithm sets both engines to null. With the platform hash on, only fipsEngine is used.
     */
    private Mac hmacEngine;
    private StreamHasher fipsEngine = new StreamHasher();
    
    /* Whether we own the stream */
    private boolean ownsStream = false;
    /* Whether we need to close the input stream after processing is done */
    private boolean closeStreamAfter;
    
    /* SHA-3 version setting */
    private int sha3Version;
   
    /**
     * Constructor.
     *
     * @param listener Progress listener, or null.
     * @see ProgressListener
     */
    public StreamDigest(Object listener, Object lic) {
		super(lic);
		
		// A listener that is not a ProgressListener is ignored, so no progress or errors are
		// reported.
		if (listener instanceof ProgressListener) {
			this.listener = (ProgressListener) listener;
        }
		
       	resetState();
        
        // Set after resetState, so a later reset() changes neither this flag nor sha3Version.
        closeStreamAfter = true;
        sha3Version = 1;
    }

    /** @return the input data to compute the fingerprint for. */
    public byte[] getData() {
        return data.getBytes();
    }
    
    /**
     * Sets the input data that this fingerprint will be computed for.
	 * @param data input data
    */
    public void setData(byte[] data) {
        this.data.setBytes(data);
    }
    
    /** @return the file name to compute the fingerprint for. */
    public String getFileName() {
    	return fileName.asString();
    }

    /** 
	 * Sets the file name to compute the fingerprint for. 
	 * @param fileName the name of the file
	*/
    public void setFileName(String fileName) {
        this.fileName.setString(fileName);
    }
	/** @return the hash buffered so far. */
    public byte[] getHash() {
        // The raw hash is getHashSize() / 8 bytes, e.g. 256 / 8 = 32 for SHA-256. Any other length
        // means output holds the encoded form. Each conversion replaces output, so calling this
        // again does not convert twice.
        boolean isHashNeeded = output.length() != getHashSize() / 8;

        if (keepBuffered || isHashNeeded) {
            ByteAccumulator old = new ByteAccumulator();
            old.copyFrom(output.getBytes(), output.length());
            if (keepBuffered && !isHashNeeded) {
                output.clear();
                ArrayUtil.encode(old.getBytes(), old.length(), output);
            } else if (!keepBuffered && isHashNeeded) {
                output.clear();
                ArrayUtil.decode(old.asString(), output);
            }
        }
        return output.getBytes();
    }

    /** 
     * Specifies the algorithm to use.
     * @param algorithm values: 
     * 		0=SHA1 1=SHA224 2=SHA256 3=SHA384 4=SHA512 
     * 		5=MD2 6=MD4 7=MD5 8=RIPEMD160 9=MD5+SHA1 10=HMACMD5 
     * 		11=HMACSHA1 12=HMACSHA224 13=HMACSHA256 14=HMACSHA384 
     * 		15=HMACSHA512 16=HMACRIPEMD160 17=SHA3-224 18=SHA3-256 
     * 		19=SHA3-384 20=SHA3-512 21=SHA512/224 22=SHA512/256 
     */
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
        initAlgorithm();
    }

    /**
     * Returns the algorithm used.
     * 		0=SHA1 1=SHA224 2=SHA256 3=SHA384 4=SHA512 5=MD2 
     * 		6=MD4 7=MD5 8=RIPEMD160 9=MD5+SHA1 10=HMACMD5 11=HMACSHA1 
     * 		12=HMACSHA224 13=HMACSHA256 14=HMACSHA384 15=HMACSHA512 
     * 		16=HMACRIPEMD160 17=SHA3-224 18=SHA3-256 19=SHA3-384 
     * 		20=SHA3-512 21=SHA512/224 22=SHA512/256 */
    public int getAlgorithm() {
        return algorithm;
    }

    /** Specifies the key (only in HMAC mode). */
    public void setKey(byte[] key) {
        keyBytes.setBytes(key);
    }

    /** Returns the key bytes used in HMAC mode when given. */
    public byte[] getKey() {
        return keyBytes.getBytes();
    }

    /** 
     * Sets the flag that controls the conversion applied to the output in getHash().
     */
    public void setKeepBuffered(boolean accumulate) {
        keepBuffered = accumulate;
    }

    /** Returns the state of the keep buffered setting. */
    public boolean isKeepBuffered() {
    	return keepBuffered;
    }
    
    /** Returns HashSize in bits. */
    public int getHashSize() {
    	// The size is in bits. Modes 0 and 4 use the hash engine; all other modes use the HMAC
    	// engine.
    	if (isUsePlatformHash()) {
    		return fipsEngine.getHashSize();
    	} else if (mode == 0 || mode == 4) {
	        return Digests.digestSize(hashEngine);
    	} else {
    		return Digests.macSize(hmacEngine);
    	}
    }
    
    /**
     * Returns whether the platform hash engine is used.
     */
    public boolean isUsePlatformHash() {
    	return usePlatformHash;
    }
    
    public void setUsePlatformHash(boolean platformHash) {
    	// The engines are rebuilt only when the flag actually changes.
    	boolean useFipsHash = usePlatformHash;
    	usePlatformHash = platformHash;
    	
    	if (platformHash != useFipsHash) {
    		initAlgorithm();
    	}
    }
    
    /** Processes data from the stream and updates the hash computation. */
    public void processStream() throws BitStreamException {
        // Reads in chunks of 256 KiB (262144 = 256 * 1024).
        final int BUFFER_BYTE_SIZE = 262144;
        byte[] bytes = new byte[BUFFER_BYTE_SIZE];
        int available = 0;
        output.clear();

    	// Open the stream
        prepareInput();
        try {
	        do {
	            // read returns -1 at end of stream. The loop also stops on a read of 0.
	            // updateProgress ignores both.
	            available = input.read(bytes);
	            if (available > 0) {
	                // The slice passes only the bytes actually read to the engine, not the whole
	                // buffer.
	                update(ByteUtil.slice(bytes, 0, available), false);
	            }
	            updateProgress(available);
	        } while (available > 0);
	        // The final empty update with last = true finishes the hash into output.
	        update(emptyBytes, true);
        } catch (IOException ioe) {
    	    throw new BitStreamException(104, "An I/O exception has occurred: " + BitStreamException.describe(ioe));
	    } finally {
	    	// Runs even on failure. It also sets input to null, so the next call reopens from the
	    	// file name or the data.
	    	closeInput();
	    }
    }

    /** Adds data to be hashed and returns hash in internal buffer. */
    public byte[] update(byte[] toBeHashed, boolean last) {
    	if (isUsePlatformHash()) {
    		// The platform engine's result replaces output on every call, not only on the last
    		// one.
    		byte[] results = fipsEngine.update(toBeHashed, 0, toBeHashed.length, last);
    		output.setBytes(results);
    		if (last) {
    			mode = 4; // protect against subsequent finishes
    		}
    		return output.getBytes();
    	}
        int hashed = toBeHashed.length;
        output.clear();
        try {
	        // An update after a finished hash (4) or HMAC (3) resets the engine and starts a new
	        // computation.
	        if (mode == 4) {
	            hashEngine.reset();
	            mode = 0;
	        } else if (mode == 3) {
	            hmacEngine.reset();
	            mode = 1;
	        }
        } catch (GeneralSecurityException e) {
        	throw new BitStreamException(e);
        }
        // The HMAC is keyed at the start of each computation, with the key set at that moment. A
        // later setKey takes effect only after the next finish.
        if (mode == 1) {
            try {
                Digests.initMac(hmacEngine, keyBytes.getBytes());
            } catch (GeneralSecurityException e) {
            	throw new BitStreamException(e);
            }
            mode = 2;
        } else if (mode == 0 && (algorithm <= 20 && algorithm >= 17)) { // SHA3
        	((Sha3Digest) hashEngine).setVersion(sha3Version);
        }
        // Update hash
        if (last) {
            try {
            	// Modes 3 and 4 mark the computation as finished, so the next update starts over
            	// instead of feeding a closed engine.
            	if (mode == 2) {
	                hmacEngine.doFinal(toBeHashed, 0, hashed);
	                output.setBytes(Digests.macOf(hmacEngine));
	                mode = 3; // protect against subsequent finishes
	            } else {
	            	hashEngine.doFinal(toBeHashed, 0, hashed);
	                output.setBytes(Digests.digestOf(hashEngine));
	                mode = 4; // protect against subsequent finishes
	            }
            } catch (Exception e) {
            	throw new BitStreamException(0, BitStreamException.describe(e)); 
            }
        } else {
            try {
            	if (mode == 2) {
            		hmacEngine.update(toBeHashed, 0, hashed, new byte[hashed], 0);
            	} else {
            		hashEngine.update(toBeHashed, 0, hashed, new byte[hashed], 0);
            	}
            } catch (Exception e) {
            	throw new BitStreamException(0, BitStreamException.describe(e));
            }
        }
        // On the non-platform path, output was cleared above, so a call that is not the last
        // returns an empty result.
        return output.getBytes();
    }

    /** Resets the internal state. */
    public void reset() {
        resetState();
    }

    /** Sets input stream. */
    public void setInputStream(InputStream is) {
    	input = is;
    }
    
    /** Resets internal state. */
    protected void resetState() throws BitStreamException {
        // initAlgorithm runs before mode is set, so mode ends as 0 whatever algorithm 2 set.
        // usePlatformHash, closeStreamAfter and sha3Version are left unchanged.
        algorithm = 2; // SHA-256
        initAlgorithm();
        keyBytes.clear();
        data.clear();
        fileName.clear();
        output.clear();
        closeInput();
        totalSize = 0;
        bytesProcessed = 0;
        mode = 0;
        keepBuffered = true;
    }

    /** 
	 * Initializes the algorithm engine. 
	 * */
    protected void initAlgorithm() {
        // Both engines start as null. That lets the catch below tell a failed creation
        // ("Unsupported algorithm") from a failed reset ("Initialization error").
        hashEngine = null;
        hmacEngine = null;
        
    	// On this path mode is not changed and both engines stay null.
    	if (isUsePlatformHash()) {
    		fipsEngine.setAlgorithm(algorithm);
    		return;
    	}
    	
        try {
            switch (algorithm) {
                case 0:
                    hashEngine = Digests.createDigest("sha1"); hashEngine.reset();
                    mode = 0;
                    break;
                case 1:
                    hashEngine = Digests.createDigest("sha224"); hashEngine.reset();
                    mode = 0;
                    break;
                case 2:
                    hashEngine = Digests.createDigest("sha256"); hashEngine.reset();
                    mode = 0;
                    break;
                case 3:
                    hashEngine = Digests.createDigest("sha384"); hashEngine.reset();
                    mode = 0;
                    break;
                case 4:
                    hashEngine = Digests.createDigest("sha512"); hashEngine.reset();
                    mode = 0;
                    break;
                case 5:
                    hashEngine = Digests.createDigest("md2"); hashEngine.reset();
                    mode = 0;
                    break;
                case 6:
                    hashEngine = Digests.createDigest("md4"); hashEngine.reset();
                    mode = 0;
                    break;
                case 7:
                    hashEngine = Digests.createDigest("md5"); hashEngine.reset();
                    mode = 0;
                    break;
                case 8:
                    hashEngine = Digests.createDigest("ripemd160"); hashEngine.reset();
                    mode = 0;
                    break;
                case 9:
                    hashEngine = Digests.createDigest("md5sha1"); hashEngine.reset();
                    mode = 0;
                    break;
				case 10:
					// HMAC algorithms 10 to 16 start in mode 1 and are keyed on the first update.
					// Plain hashes start in mode 0.
					hmacEngine = Digests.createMac("hmacmd5"); hmacEngine.reset();
                    mode = 1;
                    break;
				case 11:
					hmacEngine = Digests.createMac("hmacsha1"); hmacEngine.reset();
                    mode = 1;
                    break;
				case 12:
					hmacEngine = Digests.createMac("hmacsha224"); hmacEngine.reset();
                    mode = 1;
                    break;
				case 13:
					hmacEngine = Digests.createMac("hmacsha256"); hmacEngine.reset();
                    mode = 1;
                    break;
				case 14:
					hmacEngine = Digests.createMac("hmacsha384"); hmacEngine.reset();
                    mode = 1;
                    break;
				case 15:
					hmacEngine = Digests.createMac("hmacsha512"); hmacEngine.reset();
                    mode = 1;
                    break;
				case 16:
					hmacEngine = Digests.createMac("hmacripemd160"); hmacEngine.reset();
                    mode = 1;
                    break;
                case 17:
                    hashEngine = Digests.createDigest("sha3_224"); hashEngine.reset();
                    mode = 0;
                    break;
                case 18:
                    hashEngine = Digests.createDigest("sha3_256"); hashEngine.reset();
                    mode = 0;
                    break;
                case 19:
                    hashEngine = Digests.createDigest("sha3_384"); hashEngine.reset();
                    mode = 0;
					break;
                case 20:
                    hashEngine = Digests.createDigest("sha3_512"); hashEngine.reset();
                    mode = 0;
					break;
                case 21:
                    hashEngine = Digests.createDigest("SHA512/224"); hashEngine.reset();
                    mode = 0;
                    break;
                case 22:
                    hashEngine = Digests.createDigest("SHA512/256"); hashEngine.reset();
                    mode = 0;
                    break;
                default:
                    // For an unknown algorithm both engines stay null.
                    mode = 0;
                    throw new BitStreamException(101,
                    	"Unsupported algorithm");
            }
        } catch (GeneralSecurityException gse) {
        	if (hashEngine == null && hmacEngine == null) {
        		throw new BitStreamException(101,
    				"Unsupported algorithm");
        	} else {
        		throw new BitStreamException(101,
        			"Initialization error");
        	}
        }
    }

    /** Applies the given setting. */
    @Override
    protected String applySetting(Settings settings) throws BitStreamException {
    	// HashSize is read-only. Given with a value, it falls through to the base class.
    	if (settings.nameMatches("HashSize") && settings.isNoValue()) {
    		return getHashSize() + "";
    	} else if (settings.nameMatches("SHA3Version")) {
			if (settings.isNoValue()) {
				// Queries return the current value. Setting a value returns "".
				return sha3Version + "";
			}
			sha3Version = settings.getIntValue(); 
		} else if (settings.nameMatches("CloseInputStreamAfterProcessing")) {
			if (settings.isNoValue()) {
				return closeStreamAfter + "";
			}
			closeStreamAfter = settings.getBooleanValue();
		} else if (settings.nameMatches("UseFIPSCompliantAPI")) {
			if (settings.isNoValue()) {
				return super.applySetting(settings);
			} else {
				boolean newValue = settings.getBooleanValue();
				// The engines are rebuilt only when the base class's FIPS flag actually changes,
				// and only after the base class has applied it.
				if (useFips != newValue) {
					super.applySetting(settings);
					initAlgorithm();
				}
			}
        } else if (settings.nameMatches("UsePlatformHash")) {
            if (settings.isNoValue()) {
                // Answers "True" or "False", not the lower-case text used for the other boolean
                // settings.
                return (isUsePlatformHash()) ? "True" : "False";
            }
            setUsePlatformHash(settings.getBooleanValue());
        } else {
			return super.applySetting(settings);
		}
		return "";
    }

    /** 
	 * Prepares the input stream for processing and determines the total size. */
    private void prepareInput() {
    	bytesProcessed = 0;
    	totalSize = 0;
    	ownsStream = false;
    	boolean isFileType = false;

		// With no stream set, the file is opened when a file name is given, otherwise the data
		// bytes are read. That stream is owned and is always closed.
		if (input == null) {
			ownsStream = true;
			if (fileName.length() > 0) { // file
				isFileType = true; 
				try {
					input = new FileInputStream(fileName.asString());
				} catch (FileNotFoundException e) {
					throw new BitStreamException(305, "An I/O exception has occurred: " + BitStreamException.describe(e));
				}
			} else { // byte array
				input = new ByteArrayInputStream(data.getBytes());
			}
		} else {
			// A caller-supplied stream is closed only when CloseInputStreamAfterProcessing is
			// true.
			ownsStream = closeStreamAfter;
		}
		try {
			if (isFileType) {
				totalSize = ArrayUtil.fileLength(fileName.asString());
			} else {
				// available() can be an estimate for general streams, which is why the percentage
				// is capped at 100.
				totalSize = input.available();
			}
		} catch (Exception e) {
			// -1 marks an unknown total, which turns off the percentage.
			totalSize = -1;
		}
    }
    
    // Closes the input stream if it is owned.
    private void closeInput() {
    	try{
			if (ownsStream && input != null) {
				input.close();
			}
		} catch (IOException e) {
	    	throw new BitStreamException(304, "Error writing data.");
		} finally {
	    	// input is set to null even when the stream is not owned, so a caller's stream must be
	    	// set again before the next processStream.
	    	input = null;
		}
    }

    /**
     * Called whenever data has been read from the input.
     * @param extraDataBytes number of bytes read.
     */
    public void updateProgress(long extraDataBytes) {
        if (extraDataBytes <= 0) {
            return;
        }
        bytesProcessed += extraDataBytes;
        int percent = -1;
        if (totalSize > 0) {
            // Example: 50 of 200 bytes gives 25. If the total is 0 or unknown, the percentage
            // stays -1.
            percent = (int) ((bytesProcessed * 100) / totalSize);
            if (percent > 100) {
                percent = 100;
            }
        }
        notifyProgress(bytesProcessed, percent);
    }

    /**
     * Called to notify the listener of an error.
     */
    @Override
    public void onError(int errorID, String errorMessage) {
        if (listener != null) {
            listener.onError(errorID, errorMessage);
        }
    }

    /**
     * Notifies the listener of the progress.
     * @param bytesProcessed the current number of bytes processed thus far.
     */
    public void notifyProgress(long bytesProcessed, int percentComplete) {
        if (listener != null) {
            listener.onProgress(bytesProcessed, percentComplete);
        }
    }
}
