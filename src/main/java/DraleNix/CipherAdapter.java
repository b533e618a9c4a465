/*
 * Wraps a CipherEngine behind a property-style API: each getter reads from the engine, and each
 * setter and cipher operation forwards to it, rethrowing a checked CryptoException as the
 * unchecked RuntimeWrapper. Mode and padding are kept in the engine as integer indexes, and the
 * name accessors translate between those indexes and fixed strings in both directions. The
 * constructor builds the engine with this adapter as its CipherEvents receiver and applies default
 * settings. The onEntry and onProgress callbacks pass events on to an optional TableListener.
 */
package DraleNix;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides encryption and decryption through a CipherEngine.
 */
public class CipherAdapter implements CipherEvents
{
    /**
     * CBC mode
     */
    public static final int MODE_CBC = 0;
    /**
     * ECB mode
     */
    public static final int MODE_ECB = 1;
    /**
     * OFB mode
     */
    public static final int MODE_OFB = 2;
    /**
     * CFB mode
     */
    public static final int MODE_CFB = 3;
    /**
     * CTS mode
     */
    public static final int MODE_CTS = 4;
    /**
     * OFB 8-bit mode
     */
    public static final int MODE_OFB8 = 5;
    /**
     * GCM mode
     */
    public static final int MODE_GCM = 6;
    /**
     * CFB 8-bit mode
     */
    public static final int MODE_CFB8 = 7;
    /**
     * CTR mode
     */
    public static final int MODE_CTR = 8;
    /**
     * PKCS7 padding
     */
    public static final int PADDING_PKCS7 = 0;
    /**
     * Zeros padding
     */
    public static final int PADDING_ZEROS = 1;
    /**
     * No padding
     */
    public static final int PADDING_NONE = 2;
    /**
     * ANSI-X923 padding
     */
    public static final int PADDING_ANSIX923 = 3;
    /**
     * ISO-10126 padding
     */
    public static final int PADDING_ISO10126 = 4;
    /**
     * Assigned only in the three-argument constructor and not replaced afterwards; every accessor
     * below reads or writes cipher state through it, so the adapter keeps no cipher settings of
     * its own.
     */
    private CipherEngine engine = null;
    /**
     * Receiver for forwarded events; while it is null, onEntry and onProgress drop the event. It
     * can be swapped at any time with setListener.
     */
    private TableListener listener = null;

    /**
     * Creates a cipher with no events.
     */
    public CipherAdapter() {
        // Chains to the listener constructor with null, so events are discarded until setListener
        // is called.
        this(null);
    }

    /**
     * Creates a cipher with an event listener.
     * 
     * @param listener
     *            The event listener
     */
    public CipherAdapter(TableListener listener) {
        // A null owner makes the engine see this adapter as its owner.
        this(listener, null);
    }

    /**
     * Creates a cipher with an event listener and owner.
     * 
     * @param listener
     *            The event listener
     * @param owner
     *            The owner (or parent) object, this cipher when null
     */
    public CipherAdapter(TableListener listener, Object owner) {
        super();
        this.listener = listener;
        try {
            // The adapter passes itself as the event receiver, and also as the owner object when
            // none was given.
            engine = new CipherEngine(this, owner == null ? this : owner);
            // defaults are applied while the engine is marked as initializing
            engine.initializing = true;
            // Defaults: not strict, CBC mode, empty IV text and IV, empty key and salt, empty data
            // text and encoding name, padding flag off with PKCS7 as the padding index, and
            // authentication off.
            engine.setStrict(false);
            engine.setModeIndex(MODE_CBC);
            engine.setIvText("");
            engine.setIv(new byte[0]);
            engine.setKey(new byte[0]);
            engine.setSalt(new byte[0]);
            engine.setDataText("");
            engine.setEncodingName("");
            engine.setPadded(false);
            engine.setPaddingIndex(PADDING_PKCS7);
            engine.setAuthenticated(false);
        } catch (CryptoException e) {
        }
        // Runs after the try block, so the initializing flag is cleared even when a default setter
        // throws; in that case the remaining defaults are skipped.
        engine.initializing = false;
    }

    public void setListener(TableListener value) {
        listener = value;
    }

    public int getModeIndex() {
        return engine.getModeIndex();
    }

    /**
     * Maps the engine's index back to a name; for example, index 5 gives "8OFB", with the digit
     * first, which is also the spelling setModeName accepts. Any other index raises a
     * CryptoException that is caught just below and rethrown as RuntimeWrapper, so callers only
     * see the unchecked wrapper.
     */
    public String getModeName() {
        try {
            int modeIndex = getModeIndex();
            switch (modeIndex) {
            case MODE_CBC:
                return "CBC";
            case MODE_ECB:
                return "ECB";
            case MODE_OFB:
                return "OFB";
            case MODE_CFB:
                return "CFB";
            case MODE_CTS:
                return "CTS";
            case MODE_OFB8:
                return "8OFB";
            case MODE_GCM:
                return "GCM";
            case MODE_CFB8:
                return "8CFB";
            case MODE_CTR:
                return "CTR";
            default:
                throw new CryptoException("The Enum value '" + modeIndex + "' is invalid.");
            }
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setModeIndex(int value) {
        try {
            engine.setModeIndex(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Case-insensitive inverse of getModeName: "cbc" and "CBC" both select MODE_CBC. A null or
     * unrecognised name throws before any setter runs, so the current mode is left unchanged.
     */
    public void setModeName(String modeName) {
        try {
            if (modeName == null) {
                throw new CryptoException("The Enum string value can't be null.");
            }
            if (modeName.equalsIgnoreCase("CBC")) {
                setModeIndex(MODE_CBC);
            } else if (modeName.equalsIgnoreCase("ECB")) {
                setModeIndex(MODE_ECB);
            } else if (modeName.equalsIgnoreCase("OFB")) {
                setModeIndex(MODE_OFB);
            } else if (modeName.equalsIgnoreCase("CFB")) {
                setModeIndex(MODE_CFB);
            } else if (modeName.equalsIgnoreCase("CTS")) {
                setModeIndex(MODE_CTS);
            } else if (modeName.equalsIgnoreCase("8OFB")) {
                setModeIndex(MODE_OFB8);
            } else if (modeName.equalsIgnoreCase("GCM")) {
                setModeIndex(MODE_GCM);
            } else if (modeName.equalsIgnoreCase("8CFB")) {
                setModeIndex(MODE_CFB8);
            } else if (modeName.equalsIgnoreCase("CTR")) {
                setModeIndex(MODE_CTR);
            } else {
                throw new CryptoException("The Enum string value '" + modeName + "' is invalid.");
            }
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public String getIvText() {
        return engine.getIvText();
    }

    public void setIvText(String value) {
        try {
            engine.setIvText(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public byte[] getIv() {
        return engine.getIv();
    }

    public void setIv(byte[] value) {
        try {
            // Clones the caller's array so that later changes to it do not reach the engine; null
            // is passed on unchanged for the engine to handle.
            engine.setIv(value != null ? value.clone() : null);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setIvRange(byte[] value, int offset, int length) {
        try {
            // Only the span of length bytes starting at offset, taken out by ByteUtil.copyRange,
            // is given to the engine.
            engine.setIv(ByteUtil.copyRange(value, offset, length));
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setSaltText(String value) {
        try {
            // The text is turned into bytes with whatever encoding engine.getTextEncoding reports
            // at the time of the call.
            engine.setSalt(ByteUtil.decodeText(value, engine.getTextEncoding()));
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public byte[] getKey() {
        return engine.getKey();
    }

    public void setKey(byte[] value) {
        try {
            // Same clone of the caller's array as in setIv.
            engine.setKey(value != null ? value.clone() : null);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setKeyRange(byte[] value, int offset, int length) {
        try {
            engine.setKey(ByteUtil.copyRange(value, offset, length));
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setKeyText(String value) {
        try {
            // Key bytes come from the text through the same engine text encoding that is used for
            // salt text.
            engine.setKey(ByteUtil.decodeText(value, engine.getTextEncoding()));
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public byte[] getSalt() {
        return engine.getSalt();
    }

    public void setSalt(byte[] value) {
        try {
            // Cloned for the same reason as the IV and the key.
            engine.setSalt(value != null ? value.clone() : null);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setSaltRange(byte[] value, int offset, int length) {
        try {
            engine.setSalt(ByteUtil.copyRange(value, offset, length));
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setSaltEncoded(String value) {
        try {
            // Performs the same conversion as setSaltText, decoding with the engine's current text
            // encoding.
            engine.setSalt(ByteUtil.decodeText(value, engine.getTextEncoding()));
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public String getDataText() {
        return engine.getDataText();
    }

    public void setDataText(String value) {
        try {
            engine.setDataText(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public String getEncodingName() {
        return engine.getEncodingName();
    }

    public void setEncodingName(String value) {
        try {
            engine.setEncodingName(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public byte[] getDigest() {
        return engine.getDigest();
    }

    public boolean isPadded() {
        return engine.isPadded();
    }

    public void setPadded(boolean value) {
        try {
            engine.setPadded(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public int getPaddingIndex() {
        return engine.getPaddingIndex();
    }

    /**
     * Reverse mapping for padding; for example, index 3 gives "ANSIX923". Any other index throws a
     * CryptoException, which is rethrown as RuntimeWrapper.
     */
    public String getPaddingName() {
        try {
            int paddingIndex = getPaddingIndex();
            switch (paddingIndex) {
            case PADDING_PKCS7:
                return "PKCS7";
            case PADDING_ZEROS:
                return "ZEROS";
            case PADDING_NONE:
                return "NONE";
            case PADDING_ANSIX923:
                return "ANSIX923";
            case PADDING_ISO10126:
                return "ISO10126";
            default:
                throw new CryptoException("The Enum value '" + paddingIndex + "' is invalid.");
            }
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setPaddingIndex(int value) {
        try {
            engine.setPaddingIndex(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Case-insensitive inverse of getPaddingName; for example, "pkcs7" selects PADDING_PKCS7. A
     * null or unknown name throws RuntimeWrapper without changing the padding index.
     */
    public void setPaddingName(String paddingName) {
        try {
            if (paddingName == null) {
                throw new CryptoException("The Enum string value can't be null.");
            }
            if (paddingName.equalsIgnoreCase("PKCS7")) {
                setPaddingIndex(PADDING_PKCS7);
            } else if (paddingName.equalsIgnoreCase("ZEROS")) {
                setPaddingIndex(PADDING_ZEROS);
            } else if (paddingName.equalsIgnoreCase("NONE")) {
                setPaddingIndex(PADDING_NONE);
            } else if (paddingName.equalsIgnoreCase("ANSIX923")) {
                setPaddingIndex(PADDING_ANSIX923);
            } else if (paddingName.equalsIgnoreCase("ISO10126")) {
                setPaddingIndex(PADDING_ISO10126);
            } else {
                throw new CryptoException("The Enum string value '" + paddingName + "' is invalid.");
            }
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public boolean isAuthenticated() {
        return engine.isAuthenticated();
    }

    public void setAuthenticated(boolean value) {
        try {
            engine.setAuthenticated(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public String transformText(String value) {
        try {
            // The result comes straight from the engine; the adapter only changes the exception
            // type.
            return engine.transformText(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void reset() {
        try {
            engine.reset();
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Hands the input and the final-block flag straight to the engine and returns its output
     * unchanged.
     */
    public byte[] encryptBlock(byte[] input, boolean isFinalBlock) {
        try {
            return engine.encryptBlock(input, isFinalBlock);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void finishBlock() {
        try {
            engine.finishBlock();
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Mirrors encryptBlock, delegating in the same way.
     */
    public byte[] decryptBlock(byte[] input, boolean isFinalBlock) {
        try {
            return engine.decryptBlock(input, isFinalBlock);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void finishStream() {
        try {
            engine.finishStream();
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Stream endpoints are held by the engine, not by the adapter.
     */
    public void setInput(InputStream value) {
        try {
            engine.setInput(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    public void setOutput(OutputStream value) {
        try {
            engine.setOutput(value);
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Skips closing when no engine is set; a CryptoException from closing is rethrown as
     * RuntimeWrapper, like the other operations.
     */
    public void close() {
        try {
            if (engine != null) {
                engine.close();
            }
        } catch (CryptoException e) {
            throw new RuntimeWrapper(e);
        }
    }

    /**
     * Reached through the CipherEvents interface that the adapter handed to the engine; the event
     * ID and text are forwarded as they are, or dropped when no listener is set.
     */
    @Override
    public void onEntry(int eventID, String value) {
        if (listener != null) {
            listener.onEntry(eventID, value);
        }
    }

    /**
     * Progress is forwarded in the same way, with the byte count and percentage unchanged.
     */
    @Override
    public void onProgress(long bytes, int percent) {
        if (listener != null) {
            listener.onProgress(bytes, percent);
        }
    }
}
