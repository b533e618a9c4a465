/*
 * Wraps a CompressionEngine in a property-style API. It passes each listener callback it receives
 * on to an optional listener and turns the engine's BitStreamException into the unchecked
 * RuntimeWrapper for its setters and actions. The constructor registers this object as the
 * engine's event sink and applies initial defaults while the engine's initializing flag is raised.
 * Input and output can be given as byte arrays, as strings converted with the engine's charset, or
 * as streams. Whole byte arrays are cloned before they reach the engine.
 */
package DraleNix;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the listener interface itself so the engine has a sink from construction onward, even
 * before any listener is set.
 */
public class CompressionStream implements CompressionEventListener {
	/**
	 * Codes used by setCompressionLevel and getCompressionLevel. getCompressionMethod names 0 as
	 * DEFLATE and 1 as LZCCOMPRESS.
	 */
	public static final int COMPRESSION_DEFLATE = 0;
	public static final int COMPRESSION_LZC = 1;

	private CompressionEngine engine = null;
	/**
	 * May be null, in which case each callback is dropped.
	 */
	private CompressionEventListener listener = null;

	public CompressionStream() {
		this(null);
	}

	public CompressionStream(CompressionEventListener listener) {
		this(listener, null);
	}

	/**
	 * When parent is null, this stream itself is passed as the engine's second argument.
	 */
	public CompressionStream(CompressionEventListener listener, Object parent) {
		this.listener = listener;

		try {
			this.engine = new CompressionEngine(this, parent == null ? this : parent);

			// initializing stays raised across the default setters and is cleared below. A
			// BitStreamException from any of them ends setup early without reaching the caller.
			engine.initializing = true;

			engine.setDeferred(false);
			engine.setInfo("");
			engine.setWindowSize(4);
			engine.setCompressionMethod(COMPRESSION_DEFLATE);
			engine.setEncoding( "");
			engine.setDictionary( "");
			engine.setComment( "");

		}
		catch (BitStreamException ex) {
		}

		engine.initializing = false;
	}

	/**
	 * Arguments pass through unchanged, so arrays such as keepReading or handled let the listener
	 * write a reply back to the engine. With no listener they keep whatever the engine put in
	 * them.
	 */
	@Override
	public void onFlag(int code, boolean[] keepReading) {
		if (this.listener != null)
			this.listener.onFlag(code, keepReading);
	}

	@Override
	public void onCode(int code) {
		if (this.listener != null)
			this.listener.onCode(code);
	}

	@Override
	public void onError(String message, int code, int errorKind, String source, boolean[] handled) {
		if (this.listener != null)
			this.listener.onError(message, code, errorKind, source, handled);
	}

	@Override
	public void onMessages(String[] errors, boolean[] keepReading) {
		if (this.listener != null)
			this.listener.onMessages(errors, keepReading);
	}

	@Override
	public void onData(byte[] resultData, String errorMessage, long resultCode, int bufferOffset) {
		if (this.listener != null)
			this.listener.onData(resultData, errorMessage, resultCode, bufferOffset);
	}

	/**
	 * Replaces or clears the listener given to the constructor, and can be called at any time.
	 */
	public void setListener(CompressionEventListener listener) {
		this.listener = listener;
	}

	public String getInfo() {
		return this.engine.getInfo();
	}

	public void setInfo(String value) {
		try {

			this.engine.setInfo(value);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public int getWindowSize() {
		return this.engine.getWindowSize();
	}

	public void setWindowSize(int value) {
		try {

			this.engine.setWindowSize(value);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	/**
	 * Returns the engine's numeric method code, which is the value getCompressionMethod turns into
	 * a name.
	 */
	public int getCompressionLevel() {
		return this.engine.getCompressionMethod();
	}

	/**
	 * Code 0 returns DEFLATE, and code 1 breaks out to the LZCCOMPRESS return below the switch.
	 * Any other code raises a BitStreamException that surfaces as RuntimeWrapper.
	 */
	public String getCompressionMethod() {
		try {

			int level = getCompressionLevel();
			switch (level) {
			case COMPRESSION_DEFLATE:
				return "DEFLATE";
			case COMPRESSION_LZC:
				break;
			default:
				throw new BitStreamException("The Enum value '" + level + "' is invalid.");
			}

			return "LZCCOMPRESS";

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setCompressionLevel(int value) {
		try {

			this.engine.setCompressionMethod(value);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	/**
	 * Matching ignores case, so deflate picks code 0. Null or any other text throws, wrapped as
	 * RuntimeWrapper.
	 */
	public void setCompressionMethod(String value) {
		try {

			if (value == null) {
				throw new BitStreamException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("DEFLATE"))
				setCompressionLevel(COMPRESSION_DEFLATE);
			else if (value.equalsIgnoreCase("LZCCOMPRESS")) {
				setCompressionLevel(COMPRESSION_LZC);
			}
			else {
				throw new BitStreamException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public String getEncoding() {
		return this.engine.getEncoding();
	}

	public void setEncoding(String value) {
		try {

			this.engine.setEncoding(value);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public long getTotalInput() {
		return this.engine.getTotalInput();
	}

	public String getDictionary() {
		return this.engine.getDictionary();
	}

	public void setDictionary(String value) {
		try {

			this.engine.setDictionary(value);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public String getComment() {
		return this.engine.getComment();
	}

	public void setComment(String value) {
		try {

			this.engine.setComment(value);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public long getTotalOutput() {
		return this.engine.getTotalOutput();
	}

	public byte[] getOutputBuffer() {
		return this.engine.getOutputBuffer();
	}

	public void setOutputBuffer(byte[] value) {
		try {

			// The array is cloned so the caller can keep reusing its own array. Null is passed
			// through unchanged.
			this.engine.setOutputBuffer(value != null ? value.clone() : null);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setOutputBuffer(byte[] value, int offset, int count) {
		try {

			// Only the count bytes starting at offset are handed over, through ByteUtil.slice.
			this.engine.setOutputBuffer(ByteUtil.slice(value, offset, count));

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setOutputBuffer(String value) {
		try {

			// The text is converted to bytes with whatever charset the engine reports at the
			// moment of the call.
			this.engine.setOutputBuffer(ByteUtil.decode(value, this.engine.getCharset()));

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setInputBuffer(byte[] value) {
		try {

			// Cloned for the same reason as in setOutputBuffer.
			this.engine.setInputBuffer(value != null ? value.clone() : null);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setInputBuffer(byte[] value, int offset, int count) {
		try {

			this.engine.setInputBuffer(ByteUtil.slice(value, offset, count));

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setInputBuffer(String value) {
		try {

			this.engine.setInputBuffer(ByteUtil.decode(value, this.engine.getCharset()));

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public boolean isFinished() {
		return this.engine.isFinished();
	}

	public void flushStream() {
		try {

			this.engine.flushStream();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void finishStream() {
		try {

			this.engine.finishStream();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void resetStream() {
		try {

			this.engine.resetStream();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public String getProperty(String name) {
		try {

			return this.engine.getProperty(name);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void startBlock() {
		try {

			this.engine.startBlock();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void endBlock() {
		try {

			this.engine.endBlock();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void beginStream() {
		try {

			this.engine.beginStream();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void endStream() {
		try {

			this.engine.endStream();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setInputStream(InputStream stream) {
		try {

			this.engine.setInputStream(stream);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setOutputStream(OutputStream stream) {
		try {

			this.engine.setOutputStream(stream);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	public void setSourceStream(InputStream stream) {
		try {

			this.engine.setSourceStream(stream);

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	/**
	 * Unlike the other methods, this one does nothing when the engine is null.
	 */
	public void closeStream() {
		try {

			if (this.engine != null)
				this.engine.closeStream();

		}
		catch (BitStreamException ex) {
			throw new RuntimeWrapper(ex);
		}
	}
}
