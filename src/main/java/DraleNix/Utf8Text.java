package DraleNix;

/**
 * UTF8 text holder.
 */

public class Utf8Text extends DataItem { 
	private String m_itemName;
	private String m_label;
	private ByteArrayBuilder m_textBuffer;
	
	public Utf8Text()
	{
		this("","");
	}
	
	public Utf8Text(String itemName,String text) {
		this(itemName,text,"");
	}
	public Utf8Text(String itemName,String text,String label) {
		m_textBuffer = new ByteArrayBuilder();
		m_itemName = itemName;
		m_textBuffer.setCharset("UTF8");
		m_textBuffer.assignString(text);
		m_label = label;
	}
	
	public Utf8Text(String itemName,byte[] bytes,int size)
	{
		m_textBuffer = new ByteArrayBuilder();
		m_itemName = itemName; 
		m_textBuffer.setCharset("UTF8");
		m_textBuffer.assignPrefix(bytes,size);
	}
	
	/**
	 * Returns the item name.
	 *
	 * @return The item name.
	 */
	public String getName()
	{
		return m_itemName;
	}
	
	/**
	 * Returns the text.
	 *
	 * @return The buffer contents decoded with the buffer's charset.
	 */
	public String getText()
	{
		return  m_textBuffer.toStringWithCharset();
	}
	public byte[] getBytes(int offset,int length)
	{
		// Create and initialize an byte array and return it.		
		return m_textBuffer.copyRange(offset,offset + length);
	}
	public int getLength()
	{
		return m_textBuffer.length();
	}
	
	/**
	 * Returns the label associated with the text.
	 *
	 * @return   A string containing the label.
	 */
	public String getLabel()
	{
		return m_label;
	}
	
	/**
	 * A setter method to set the item name.
	 */
	 
	public void setName(String itemName)
	{
		m_itemName = itemName;
	}
	
	/**
	 * A setter method to set the item data.
	 */
	 
	public void setText(String text)
	{
		m_textBuffer.assignString(text);
	}
	
	/**
	 * A setter method to set the label.
	 */
	public void setLabel(String label)
	{
		// A string acting as the label of the text.
		m_label = label;
	}
	
	/**
	 * Method to create a clone of self instance
	 *
	 * @return An object containing the clone
	 * @exception java.lang.CloneNotSupportedException
	 */
	@Override
	public Object clone() throws java.lang.CloneNotSupportedException{
		// Returns the clone object.
		Utf8Text copy = (Utf8Text) super.clone();
		copy.m_textBuffer = new ByteArrayBuilder(m_textBuffer.toByteArray()).setCharset("UTF8");
		return copy;
	}
	 
	
	
}
