package DraleNix;

/**
 * Holds a text buffer together with an index and a count.
 */
public class KeyedBuffer implements Cloneable {
	private ByteAccumulator buffer = new ByteAccumulator();
	private int index;
	private int count;

    /** Default constructor. */
	public KeyedBuffer() {
		reset();
	}	    
    
	/** 
	 * Constructor.
	 * @param token the text to buffer
	 * @param count the count
	*/
    public KeyedBuffer(String token, int count) {
		reset();
        setText(token);
        setCount(count);
    }

    /** Resets the buffer, index and count. */
	public void reset() {
		// An index of -1 means no index has been set.
		index = -1;
		count = 0;
		buffer.clear();
	}
	
	/** Copies contents to a given buffer. */
	public void copyTo(ByteAccumulator target) {
		// The target is cleared first, so copyTo replaces its contents instead of appending to
		// them.
		target.clear();
		target.append(buffer.asString(), buffer.length());
	}
	
    /** @return the buffered token. */
    public String getText() {
		return buffer.asString();
	}

    /** Sets a new token. */
	public void setText(String token) {
        buffer.setString(token);
	}
    
	/** @return the index. */
	public int getIndex() {
		return index;
	}
	
	/** Sets the index. */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/** @return the count. */
	public int getCount() {
		return count;
	}

	/** Sets the count. */
    public void setCount(int textCount) {
		this.count = textCount;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
		// super.clone copies the buffer reference. A fresh accumulator is filled so that the copy
		// and the original do not share one buffer.
		KeyedBuffer copy = (KeyedBuffer) super.clone();
		copy.buffer = new ByteAccumulator();
		copyTo(copy.buffer);
		return copy;
	}
}
