package DraleNix;

/**
 * Interface for responses.
 */
public interface ResponseListener
{
	/**
	 * Signals that a request as been successfully issued.
	 */
	void notifyRequest( String extId, boolean primary, long transId, String uid );

	/**
	 * Signals the response code.
	 */
	void notifyCode( int code );

	/**
	 * Signals an error message.
	 */
	void notifyMessage( int code, String text );

	/**
	 * Signals the beginning of error details.
	 */
	void notifyMessageDetails( int primary, String extId, String text );

	/**
	 * Signals the beginning of payload.
	 */
	void notifyRange( int supportMode, long e, long s, int blockCount );

	/**
	 * Signals a data element.
	 */
	void notifyData( byte[] header, String group, String descTypeCode, String fxgCode, boolean[] bits );
	
	/**
	 * Signals the beginning of a block.
	 */
	void notifyBlock( int supportMode, long blockSn, int size, byte[] sHash );

	/**
	 * Signals the Plugin name
	 */
	void notifyName ( String name );
	
	/**
	 * Notify the status.
	 */
	void notifyStatus( int status );
	
}
