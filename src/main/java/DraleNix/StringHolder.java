package DraleNix;

public class StringHolder extends DataItem {
	private String value = "";
	
	public StringHolder()
	{
		
	}
	public StringHolder(String base64Text) {
		value = base64Text;
	}
	 
	/**
	 * Returns the value.
	 *
	 * @return The stored string, never null when set through setValue.
	 */
	public String getValue()
	{
		return value;
	}
	 
	/**
	 * A setter method to set the value.
	 */
	 
	public void setValue(String dataValue)
	{
		// A null value is stored as an empty string.
		if (dataValue==null)
		{
			dataValue = "";
		}
		value = dataValue;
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
		return super.clone();
	}
	
}
