package DraleNix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES component behind CipherAdapter: modes 0 CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS, 5 8OFB, 6 GCM, 7 8CFB, 8 CTR;
 * paddings 0 PKCS7, 1 ZEROS, 2 NONE, 3 ANSIX923, 4 ISO10126 (block modes only). JCA, Bouncy Castle for the
 * paddings the JDK lacks.
 */
class CipherEngine {
    private static final String[] MODES = {"CBC", "ECB", "OFB", "CFB", "CTS", "OFB8", "GCM", "CFB8", "CTR"};
    private static final String[] PADDINGS = {"PKCS5Padding", "ZeroBytePadding", "NoPadding", "X923Padding", "ISO10126Padding"};

    boolean initializing;
    private final CipherEvents events;
    private int modeIndex;
    private int paddingIndex;
    private String ivText = "";
    private byte[] iv = new byte[0];
    private byte[] generatedIv;
    private byte[] key = new byte[0];
    private byte[] salt = new byte[0];
    private String dataText = "";
    private String encodingName = "";
    private boolean padded;
    private boolean authenticated;
    private boolean strict;
    private byte[] digest = new byte[0];
    private Cipher cipher;
    private boolean encrypting = true;
    private InputStream input;
    private OutputStream output;

    CipherEngine(CipherEvents events, Object owner) {
        this.events = events;
    }

    public int getModeIndex() { return modeIndex; }

    public void setModeIndex(int v) throws CryptoException {
        if (v < 0 || v >= MODES.length) throw new CryptoException("The Enum value '" + v + "' is invalid.");
        modeIndex = v;
        cipher = null;
    }

    public String getIvText() { return ivText; }

    public void setIvText(String v) throws CryptoException {
        ivText = v;
        iv = ByteUtil.decodeText(v, getTextEncoding());
        cipher = null;
    }

    public byte[] getIv() { return iv; }

    public void setIv(byte[] v) throws CryptoException { iv = v == null ? new byte[0] : v; cipher = null; }

    public byte[] getKey() { return key; }

    public void setKey(byte[] v) throws CryptoException { key = v == null ? new byte[0] : v; cipher = null; }

    public byte[] getSalt() { return salt; }

    public void setSalt(byte[] v) throws CryptoException { salt = v == null ? new byte[0] : v; }

    public String getDataText() { return dataText; }

    public void setDataText(String v) throws CryptoException { dataText = v; }

    public String getEncodingName() { return encodingName; }

    public void setEncodingName(String v) throws CryptoException { encodingName = v == null ? "" : v; }

    public String getTextEncoding() { return encodingName; }

    public boolean isPadded() { return padded; }

    public void setPadded(boolean v) throws CryptoException { padded = v; }

    public int getPaddingIndex() { return paddingIndex; }

    public void setPaddingIndex(int v) throws CryptoException {
        if (v < 0 || v >= PADDINGS.length) throw new CryptoException("The Enum value '" + v + "' is invalid.");
        paddingIndex = v;
        cipher = null;
    }

    public boolean isAuthenticated() { return authenticated; }

    public void setAuthenticated(boolean v) throws CryptoException { authenticated = v; }

    public void setStrict(boolean v) { strict = v; }

    /** The GCM authentication tag of the last finished encryption. */
    public byte[] getDigest() { return digest; }

    private Cipher start(boolean encrypt) throws CryptoException {
        if (cipher != null && encrypting == encrypt) return cipher;
        encrypting = encrypt;
        if (key.length != 16 && key.length != 24 && key.length != 32) throw new CryptoException(104, "Invalid key length.");
        try {
            int m = modeIndex;
            String padding = (m == CipherAdapter.MODE_CBC || m == CipherAdapter.MODE_ECB) ? PADDINGS[paddingIndex] : "NoPadding";
            String name = "AES/" + MODES[m] + "/" + padding;
            Cipher c = (paddingIndex == CipherAdapter.PADDING_ZEROS || paddingIndex == CipherAdapter.PADDING_ANSIX923) && !padding.equals("NoPadding")
                ? Cipher.getInstance(name, HashAlgorithm.BC) : Cipher.getInstance(name);
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (encrypt && m != CipherAdapter.MODE_ECB && (iv.length == 0 || iv == generatedIv)) {
                iv = generatedIv = new byte[m == CipherAdapter.MODE_GCM ? 12 : 16];
                new SecureRandom().nextBytes(iv);
            }
            if (m == CipherAdapter.MODE_ECB) c.init(op, k);
            else if (m == CipherAdapter.MODE_GCM) c.init(op, k, new GCMParameterSpec(128, iv.length == 0 ? new byte[12] : iv));
            else c.init(op, k, new IvParameterSpec(iv.length == 0 ? new byte[16] : Arrays.copyOf(iv, 16)));
            cipher = c;
            return c;
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    private byte[] run(boolean encrypt, byte[] data, boolean last) throws CryptoException {
        Cipher c = start(encrypt);
        try {
            if (!last) {
                byte[] r = c.update(data);
                return r == null ? new byte[0] : r;
            }
            byte[] r = c.doFinal(data);
            cipher = null;
            if (modeIndex == CipherAdapter.MODE_GCM && encrypt) digest = Arrays.copyOfRange(r, r.length - 16, r.length);
            return r;
        } catch (Exception e) {
            cipher = null;
            throw new CryptoException(e);
        }
    }

    public byte[] encryptBlock(byte[] data, boolean last) throws CryptoException {
        return run(true, data, last);
    }

    public byte[] decryptBlock(byte[] data, boolean last) throws CryptoException {
        return run(false, data, last);
    }

    /** Finishes the block operation in progress; its last bytes go to the output stream if one is set. */
    public void finishBlock() throws CryptoException {
        byte[] r = run(encrypting, new byte[0], true);
        write(r);
    }

    /** Encrypts text (in the text encoding) and returns the cipher text base64-encoded. */
    public String transformText(String text) throws CryptoException {
        return Base64.getEncoder().encodeToString(run(true, ByteUtil.decodeText(text, getTextEncoding()), true));
    }

    public void reset() throws CryptoException {
        cipher = null;
        digest = new byte[0];
        encrypting = true;
    }

    public void setInput(InputStream in) throws CryptoException { input = in; }

    public void setOutput(OutputStream out) throws CryptoException { output = out; }

    private void write(byte[] b) throws CryptoException {
        try {
            if (output != null && b.length > 0) output.write(b);
        } catch (IOException e) {
            throw new CryptoException(e);
        }
    }

    /** Runs the whole input stream through the cipher, in the direction of the last operation, to the output. */
    public void finishStream() throws CryptoException {
        if (input == null || output == null) throw new CryptoException(101, "Input and output streams must be set.");
        boolean encrypt = encrypting;
        cipher = null;
        try {
            byte[] buf = new byte[65536];
            long done = 0;
            for (int n; (n = input.read(buf)) > 0; ) {
                write(run(encrypt, Arrays.copyOf(buf, n), false));
                done += n;
                if (events != null) events.onProgress(done, -1);
            }
            write(run(encrypt, new byte[0], true));
        } catch (IOException e) {
            throw new CryptoException(e);
        }
    }

    public void close() throws CryptoException {
        try {
            if (input != null) input.close();
            if (output != null) output.close();
        } catch (IOException e) {
            throw new CryptoException(e);
        } finally {
            input = null;
            output = null;
        }
    }
}
