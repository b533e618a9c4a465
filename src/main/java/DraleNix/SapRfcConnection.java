/*
 * Runs remote function calls either through the inherited RFC implementation or, when the
 * connection parameters select the SOAP type, through a SoapSession that sends each call as an XML
 * envelope to a configured URL. Most public methods check isSoapMode() and then either delegate to
 * the superclass or take a SOAP path; invoke() and loadDefinition() call updateConnectionType()
 * first so that this check is current. A SOAP call runs prepareSoapRequest, then writes the
 * parameters and tables, then sendSoapRequest, then reads export parameters and tables back into
 * the caller's vectors, raising listener callbacks along the way. For SOAP, table layouts are
 * fetched with extra remote metadata calls that define the columns of each DataTable. The function
 * name, the definition-loaded flag and the session settings are shared state, and resetSession()
 * clears them together.
 */
package DraleNix;

import java.util.Vector;

/**
 * The callback overrides only forward to the optional listener. The SOAP path in executeRfcCall
 * raises the same callbacks, so a listener gets events from both transports.
 */
public class SapRfcConnection extends RfcFunction
{
	// event sink
	private ResultListener listener = null;

	/**
	 * An object that does not implement ResultListener is ignored, and any listener set earlier is
	 * kept rather than cleared.
	 */
	public void setListener ( Object objSink )
	{
		if ( objSink instanceof ResultListener )
		{
			listener = ( ResultListener ) objSink;
		}
	}

	// private member variables
	private TextBuffer buffer = new TextBuffer();
	/**
	 * Set by loadDefinition() and cleared by setFunctionName() and resetSession().
	 * executeFunction() refuses to run while it is false, unless overrideInfoCheck is set.
	 */
	private boolean definitionLoaded;
	/**
	 * Set through the "OverrideInfoCheck" option in handleParameter. When true, executeFunction()
	 * skips the definition-loaded precondition.
	 */
	private boolean overrideInfoCheck;
	/**
	 * Passed as the fireEvents argument of SOAP invocations. When false, returned table rows are
	 * stored but raise no row or field callbacks. The option name is "SOAPFireTableRow".
	 */
	private boolean fireTableRows;
	/**
	 * Holds the URL, cookies, parameters and response of the current SOAP request.
	 * prepareSoapRequest() resets it, and only some settings are restored afterwards.
	 */
	private SoapSession soapSession;
	private ConnectionContext context;

/*
	'-------------------------------------------------------------------------
	' SapRfcConnection class (constructor)
	'-------------------------------------------------------------------------
*/
	public SapRfcConnection ( Object objSink, Object objSession )
	{
		// The base object is built first. The context and soap session are created next, and
		// resetSession() runs last because it configures soapSession and reads the base timeout
		// after super.reset().
		super ( objSink, objSession );

		// initialize event sink
		if ( objSink instanceof ResultListener )
		{
			listener = ( ResultListener ) objSink;
		}

		// create connection context
		context = new ConnectionContext ( this );

		// initialize soap session
		soapSession = new SoapSession ( context, objSession );

		// reset session state
		resetSession();
	}

/*
	'-------------------------------------------------------------------------
	' OnBytesParameter procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void onBytesParameter ( String paramCode, byte[] paramValue )
	{
		// forward to event sink
		if ( listener != null )
		{
			// Like every forwarding override here, this does nothing when no listener is set, so
			// events raised before setListener are dropped.
			listener.onBytesParameter ( paramCode, paramValue );
		}
	}

/*
	'-------------------------------------------------------------------------
	' OnStringParameter procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void onStringParameter ( String paramCode, String paramValue, int codePage, int codeIncr, byte[] byteValue )
	{
		// forward to event sink
		if ( listener != null )
		{
			// executeRfcCall reuses this callback for each table field. The arguments it passes
			// are table name, field name, field type, field length and field bytes, in the
			// positions of paramCode, paramValue, codePage, codeIncr and byteValue.
			listener.onStringParameter ( paramCode, paramValue, codePage, codeIncr, byteValue );
		}
	}

/*
	'-------------------------------------------------------------------------
	' OnIntParameter procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void onIntParameter ( String paramCode, int paramValue, int codePage, byte[] byteValue )
	{
		// forward to event sink
		if ( listener != null )
		{
			// executeRfcCall raises this once for each matched export parameter. It passes the
			// parameter's name, type, length and bytes in the positions of paramCode, paramValue,
			// codePage and byteValue.
			listener.onIntParameter ( paramCode, paramValue, codePage, byteValue );
		}
	}

/*
	'-------------------------------------------------------------------------
	' WriteText procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void writeText ( String scriptText )
	{
		// forward to event sink
		if ( listener != null )
		{
			listener.writeText ( scriptText );
		}
	}

/*
	'-------------------------------------------------------------------------
	' WriteStatus procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void writeStatus ( int statusType, String statusText )
	{
		// forward to event sink
		if ( listener != null )
		{
			// sendSoapRequest reports failures through this with the exception code as statusType,
			// before it throws again.
			listener.writeStatus ( statusType, statusText );
		}
	}

/*
	'-------------------------------------------------------------------------
	' WriteMessage procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void writeMessage ( String messageText )
	{
		// forward to event sink
		if ( listener != null )
		{
			listener.writeMessage ( messageText );
		}
	}

/*
	'-------------------------------------------------------------------------
	' WriteRow procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public void writeRow ( byte[] rowBytes, String rowText, String tableName, String fieldName, boolean[] rawBytes )
	{
		// forward to event sink
		if ( listener != null )
		{
			listener.writeRow ( rowBytes, rowText, tableName, fieldName, rawBytes );
		}
	}

/*
	'-------------------------------------------------------------------------
	' FunctionName property (get)
	'-------------------------------------------------------------------------
*/
	public String getFunctionName()
	{
		// The function name lives in buffer, so it is empty after a reset until setFunctionName is
		// called.
		return buffer.getText();
	}

/*
	'-------------------------------------------------------------------------
	' FunctionName property (let)
	'-------------------------------------------------------------------------
*/
	public int setFunctionName ( String newValue ) throws RfcException
	{
		// Changing the name invalidates any loaded definition, so executeFunction() requires
		// loadDefinition() again unless the override option is set.
		definitionLoaded = false;
		return buffer.setText ( newValue );
	}

/*
	'-------------------------------------------------------------------------
	' Timeout property (let)
	'-------------------------------------------------------------------------
*/
	public void setTimeout ( int newValue )
	{
		// set soap timeout
		if ( isSoapMode() )
		{
			// In SOAP mode only the session timeout changes; the base timeout keeps its value.
			soapSession.setTimeout ( newValue );
		}
		else
		{
			// Outside SOAP mode this goes to the two-argument base overload. This one-argument
			// method does not call itself.
			setTimeout ( newValue, false );
		}
	}

/*
	'-------------------------------------------------------------------------
	' ActiveTimeout property (get)
	'-------------------------------------------------------------------------
*/
	public int getActiveTimeout()
	{
		if ( isSoapMode() )
		{
			// Reports whichever timeout the current transport will actually use, matching the
			// routing in setTimeout.
			return soapSession.getTimeout();
		}
		else
		{
			return getTimeout();
		}
	}

/*
	'-------------------------------------------------------------------------
	' Status property (get)
	'-------------------------------------------------------------------------
*/
	public int getStatus() throws RfcException
	{
		return 0;
	}

/*
	'-------------------------------------------------------------------------
	' FetchAttributes function
	'-------------------------------------------------------------------------
*/
	@Override
	public int fetchAttributes() throws RfcException
	{
		// In SOAP mode, attributes are gathered by a remote system-info call instead of the base
		// mechanism.
		return isSoapMode() ? fetchSystemInfoSoap() : super.fetchAttributes();
	}

/*
	'-------------------------------------------------------------------------
	' Close function
	'-------------------------------------------------------------------------
*/
	@Override
	public void close() throws RfcException
	{
		if ( isSoapMode() )
		{
			// Only one of the two is closed. A soap session and a base connection are never both
			// closed by one call.
			soapSession.close();
		}
		else
		{
			super.close();
		}
	}

/*
	'-------------------------------------------------------------------------
	' Connect function
	'-------------------------------------------------------------------------
*/
	@Override
	public void connect() throws RfcException
	{
		if ( isSoapMode() )
		{
			// SOAP has no persistent connection, so connecting means one ping round trip with no
			// parameters or tables. It checks the URL, credentials and reachability, and any
			// failure comes out of sendSoapRequest as an RfcException.
			executeRfcCall ( "RFC_PING", new Vector(), new Vector(), new Vector(), false );
		}
		else
		{
			super.connect();
		}
	}

/*
	'-------------------------------------------------------------------------
	' Disconnect function
	'-------------------------------------------------------------------------
*/
	@Override
	public void disconnect() throws RfcException
	{
		// In SOAP mode there is nothing to tear down, so this is a no-op.
		if ( !isSoapMode() )
		{
			super.disconnect();
		}
	}

/*
	'-------------------------------------------------------------------------
	' SetUnsupportedOption function
	'-------------------------------------------------------------------------
*/
	@Override
	public void setUnsupportedOption ( String optionName ) throws RfcException
	{
		// Options are silently ignored in SOAP mode instead of reaching the base class.
		if ( !isSoapMode() )
		{
			super.setUnsupportedOption ( optionName );
		}
	}

/*
	'-------------------------------------------------------------------------
	' ExecuteFunction procedure
	'-------------------------------------------------------------------------
*/
	public int executeFunction() throws RfcException
	{
		// Precondition: a definition must be loaded after the last name change, so that the
		// request parameters and tables exist. OverrideInfoCheck lets callers that built the
		// parameters themselves bypass this.
		if ( !overrideInfoCheck )
		{
			if ( !definitionLoaded )
			{
				// raise error
				throw new RfcException ( -1, "Retrieve the function's definition and structure with the GetFunctionInfo method before attempting this operation." );
			}
		}

		// invoke function
		return invoke ( getFunctionName(), false, true );
	}

/*
	'-------------------------------------------------------------------------
	' Invoke procedure
	'-------------------------------------------------------------------------
*/
	@Override
	public int invoke ( String functionName, boolean loadDefs, boolean freeParms ) throws RfcException
	{
		// The connection type is refreshed before the mode check, so a change to the connection
		// parameters since the last call picks the right transport.
		updateConnectionType();

		// invoke function
		if ( isSoapMode() )
		{
			return invokeSoap ( functionName );
		}
		else
		{
			return super.invoke ( functionName, loadDefs, freeParms );
		}
	}

/*
	'-------------------------------------------------------------------------
	' Reset function
	'-------------------------------------------------------------------------
*/
	@Override
	public int reset() throws RfcException
	{
		// reset connection context
		return resetSession();
	}

/*
	'-------------------------------------------------------------------------
	' ResetSession function
	'-------------------------------------------------------------------------
*/
	private int resetSession()
	{
		// reset transaction mode
		transactionMode = 0;

		// reset function info
		definitionLoaded = false;
		// These three flags are restored to their defaults: definition not loaded, check enforced,
		// and table rows raising events.
		overrideInfoCheck = false;

		fireTableRows = true;

		// reset function name
		buffer.clear();

		// reset soap session
		soapSession.reset();
		// The session is reset and whitespace preservation is re-applied before the base reset.
		// The timeout is copied only after super.reset(), so the session takes the base's
		// post-reset timeout.
		soapSession.config ( "PreserveWhitespace=True" );

		// reset base session
		super.reset();

		// set soap timeout
		soapSession.setTimeout ( getTimeout() );

		// return function result
		return 0;
	}

/*
	'-------------------------------------------------------------------------
	' LoadDefinition function
	'-------------------------------------------------------------------------
*/
	public int loadDefinition() throws RfcException
	{
		// compose command and retrieve definition
		updateConnectionType();
		// The current SOAP mode is passed to the base definition loader, which may call back into
		// addFunctionTableParam and so into defineTableSoap.
		super.getFunctionInfo ( getFunctionName(), isSoapMode(), true );
		// Set only after getFunctionInfo returns. If it throws, the flag stays false and
		// executeFunction() keeps refusing.
		definitionLoaded = true;

		// return function result
		return 0;
	}

/*
	'-------------------------------------------------------------------------
	' FetchTableInfoQuietly function
	'-------------------------------------------------------------------------
*/
	@Override
	public int fetchTableInfoQuietly()
	{
		// verify soap mode
		if ( isSoapMode() )
		{
			// Error 802 is raised in SOAP mode; other modes fall through to the base
			// implementation.
			throw new RfcException ( 802, "This operation is not supported when using the SOAP connection type." );
		}

		// invoke standard operation
		return super.fetchTableInfoQuietly();
	}

/*
	'-------------------------------------------------------------------------
	' SetParamString function
	'-------------------------------------------------------------------------
*/
	public int setParamString ( String paramName, String paramValue ) throws RfcException
	{
		// update specified parameter
		for ( int i = 0; i < requestParams.size(); i++ )
		{
			BapiParameter currentParm = ( BapiParameter ) requestParams.elementAt ( i );
			// The first request parameter whose name compares equal wins, and the search stops
			// there. With duplicate names, later entries are never updated.
			if ( compareNames ( currentParm.getName(), paramName ) == 0 )
			{
				return currentParm.setValue ( paramValue );
			}
		}

		// raise not found error
		TextBuffer errorText = new TextBuffer();
		errorText.setText ( "Parameter '" );
		errorText.append ( paramName );
		errorText.append ( "' not found in the RequestParameters collection." );
		// No match raises code 432 with the parameter name in the message. For example, paramName
		// "X" gives "Parameter 'X' not found in the RequestParameters collection."
		throw new RfcException ( 432, errorText.getText() );
	}

/*
	'-------------------------------------------------------------------------
	' SetParamBytes function
	'-------------------------------------------------------------------------
*/
	public int setParamBytes ( String paramName, byte[] paramValue ) throws RfcException
	{
		// update specified parameter
		for ( int i = 0; i < requestParams.size(); i++ )
		{
			BapiParameter currentParm = ( BapiParameter ) requestParams.elementAt ( i );
			if ( compareNames ( currentParm.getName(), paramName ) == 0 )
			{
				// Same lookup as setParamString, but the value is stored as bytes through
				// setBytes.
				return currentParm.setBytes ( paramValue );
			}
		}

		// raise not found error
		TextBuffer errorText = new TextBuffer();
		errorText.setText ( "Parameter '" );
		errorText.append ( paramName );
		errorText.append ( "' not found in the RequestParameters collection." );
		throw new RfcException ( 432, errorText.getText() );
	}

/*
	'-------------------------------------------------------------------------
	' CommitTransactional function
	'-------------------------------------------------------------------------
*/
	public int commitTransactional() throws RfcException
	{
		// declare function scope variables
		int functionReturn = 0;

		// verify soap mode
		if ( isSoapMode() )
		{
			// SOAP mode is checked before the transaction mode, so in SOAP mode the error is
			// always -1 whatever the transaction mode.
			throw new RfcException ( -1, "This operation is not supported when using the SOAP connection type." );
		}

		// verify transactional mode
		if ( transactionMode != 1 )
		{
			// Only transactionMode 1 passes. resetSession() sets it to 0, so after a reset this
			// raises 811 until the mode is set again.
			throw new RfcException ( 811, "This operation requires TransactionMode be set to Transactional." );
		}

		// invoke standard operation
		functionReturn = createTransactionId();

		// return function result
		return functionReturn;
	}

/*
	'-------------------------------------------------------------------------
	' UnsupportedOperation function
	'-------------------------------------------------------------------------
*/
	public int unsupportedOperation() throws RfcException
	{
		throw new RfcException ( -1, "This functionality has not yet been implemented." );
	}

/*
	'-------------------------------------------------------------------------
	' HandleParameter procedure
	'-------------------------------------------------------------------------
*/
	@Override
	protected String handleParameter ( ConfigEntry currentOption ) throws RfcException
	{
		// declare function scope variables
		String functionReturn = "";

		// handle properties in the appropriate manner
		if ( currentOption.matches ( "OverrideInfoCheck" ) )
		{
			// Each option branch either answers a query with "True"/"False" or the current value,
			// or applies the option's value. Only queries give a non-empty result.
			if ( currentOption.isQuery() )
			{
				functionReturn = overrideInfoCheck ? "True" : "False";
			}
			else
			{
				overrideInfoCheck = currentOption.getBoolean();
			}
		}
		else if ( currentOption.matches ( "ProxyAutoDetect" ) )
		{
			if ( currentOption.isQuery() )
			{
				// Proxy auto-detection is held by the soap session. The proxy and firewall options
				// that follow are forwarded as their raw text to soapSession.config, which returns
				// the result for both queries and assignments.
				functionReturn = soapSession.isProxyAutoDetect() ? "True" : "False";
			}
			else
			{
				soapSession.setProxyAutoDetect ( currentOption.getBoolean() );
			}
		}
		else if ( currentOption.matches ( "ProxyAuthorization" ) ||
				currentOption.matches ( "ProxyAuthScheme" ) ||
				currentOption.matches ( "ProxyPassword" ) ||
				currentOption.matches ( "ProxyPort" ) ||
				currentOption.matches ( "ProxyServer" ) ||
				currentOption.matches ( "ProxyUser" ) ||
				currentOption.matches ( "FirewallAutoDetect" ) ||
				currentOption.matches ( "FirewallHost" ) ||
				currentOption.matches ( "FirewallPassword" ) ||
				currentOption.matches ( "FirewallPort" ) ||
				currentOption.matches ( "FirewallUser" ) ||
				currentOption.matches ( "FirewallType" ) ||
				currentOption.matches ( "RaiseProxyReadErrors" ) )
		{
			// pass all proxy settings to the soap object
			functionReturn = soapSession.config ( currentOption.toString() );
		}
		else if ( currentOption.matches ( "LocalHost" ) )
		{
			if ( currentOption.isQuery() )
			{
				// LocalHost is held by the soap session, not the base connection, so it affects
				// only SOAP requests.
				functionReturn = soapSession.getLocalHost();
			}
			else
			{
				soapSession.setLocalHost ( currentOption.getString() );
			}
		}
		else if ( currentOption.matches ( "SOAPFireTableRow" ) )
		{
			if ( currentOption.isQuery() )
			{
				functionReturn = fireTableRows ? "True" : "False";
			}
			else
			{
				fireTableRows = currentOption.getBoolean();
			}
		}
		else
		{
			// Any option not handled here goes to the base class, whose result is returned
			// unchanged.
			functionReturn = super.handleParameter ( currentOption );
		}

		// return function result
		return functionReturn;
	}

/*
	'-------------------------------------------------------------------------
	' IsSoapMode function
	'-------------------------------------------------------------------------
*/
	protected boolean isSoapMode()
	{
		// SOAP mode depends only on the connection type stored in connectionParams. Callers that
		// need the latest type call updateConnectionType() before this.
		return connectionParams.getConnectionType() == ConnectionParameters.CONNECTION_TYPE_SOAP;
	}

/*
	'-------------------------------------------------------------------------
	' FetchSystemInfoSoap function
	'-------------------------------------------------------------------------
*/
	private int fetchSystemInfoSoap()
	{
		// fill in locally known values
		attributes.setProduct ( "Example Connector Suite" );
		// Product, client and user come from local settings. Only the fields below come from the
		// remote reply.
		attributes.setClient ( connectionParams.getClient() );
		attributes.setUser ( connectionParams.getUser() );

		// request system info over soap
		prepareSoapRequest ( "RFC_GET_SYSTEM_INFO" );
		// This calls the request helpers directly instead of executeRfcCall, because the call has
		// no parameters and the reply is read by XPath.
		sendSoapRequest();

		// read each child element of the export structure
		TextBuffer xpath = new TextBuffer();
		// If the export element is missing, the attributes keep only the local values set above
		// and the method still returns 0.
		xpath.setText ( "/Envelope/Body/[1]/RFCSI_EXPORT" );
		if ( soapSession.hasXPath ( xpath.getText() ) )
		{
			soapSession.setXPath ( xpath.getText() );
			// The base path length is saved so that each pass can truncate back to it. For
			// example, child 2 is read at "/Envelope/Body/[1]/RFCSI_EXPORT/[2]", not at a path
			// with "/[1]" still appended.
			int baseLength = xpath.length();
			int childCount = soapSession.getXChildCount();
			// Child indexes are 1-based, so the loop runs from 1 to childCount inclusive.
			for ( int i = 1; i <= childCount; i++ )
			{
				xpath.setLength ( baseLength );
				xpath.append ( "/[" );
				xpath.append ( i );
				xpath.append ( ']' );
				soapSession.setXPath ( xpath.getText() );
				// Children are matched by element name, so their order in the reply does not
				// matter. Elements with other names are skipped.
				if ( compareText ( soapSession.getXElement(), "RFCCHARTYP" ) == 0 )
				{
					attributes.setCharType ( soapSession.getXText() );
				}
				else if ( compareText ( soapSession.getXElement(), "RFCDEST" ) == 0 )
				{
					attributes.setDestination ( soapSession.getXText() );
				}
				else if ( compareText ( soapSession.getXElement(), "RFCKERNRL" ) == 0 )
				{
					attributes.setKernelRelease ( soapSession.getXText() );
				}
				else if ( compareText ( soapSession.getXElement(), "RFCIPADDR" ) == 0 )
				{
					attributes.setIpAddress ( soapSession.getXText() );
				}
				else if ( compareText ( soapSession.getXElement(), "RFCSYSID" ) == 0 )
				{
					attributes.setSystemId ( soapSession.getXText() );
				}
				else if ( compareText ( soapSession.getXElement(), "RFCSAPRL" ) == 0 )
				{
					attributes.setSapRelease ( soapSession.getXText() );
				}
			}
		}

		// return function result
		return 0;
	}

/*
	'-------------------------------------------------------------------------
	' DefineTable function
	'-------------------------------------------------------------------------
*/
	@Override
	protected int addFunctionTableParam ( String tableName, String structureName, int tableIndex )
	{
		// Outside SOAP mode the base class defines the table. In SOAP mode the layout is fetched
		// remotely and the table is added to tables.
		if ( !isSoapMode() )
		{
			return super.addFunctionTableParam ( tableName, structureName, tableIndex );
		}
		return defineTableSoap ( tableName, structureName, tableIndex );
	}

/*
	'-------------------------------------------------------------------------
	' ReadStructureDefinition function
	'-------------------------------------------------------------------------
*/
	private boolean readStructureDefinition ( String structureName, TextBuffer referencedName, DataTable targetTable )
	{
		// Builds one structure-definition call. TABNAME is the input, TABLENGTH the output, and
		// FIELDS returns one row per field with the fixed byte layout defined below.
		Vector importParams = new Vector<>();
		Vector exportParams = new Vector<>();
		Vector tableParams = new Vector<>();
		BapiParameter tabName = new BapiParameter();
		BapiParameter tabLength = new BapiParameter();
		DataTable fieldsTable = new DataTable();
		// executeRfcCall sends and reads back at most functionParamCount tables, so this must be 1
		// for the FIELDS table to be sent and filled. The field is shared, so this also changes
		// what later calls send.
		functionParamCount = 1;
		fieldsTable.setUnicode ( unicode );
		tabName.setName ( "TABNAME" );
		tabName.setValue ( structureName );
		tabName.setType ( 0 );
		tabLength.setName ( "TABLENGTH" );
		tabLength.setValue ( "4" );
		tabLength.setType ( 8 );
		fieldsTable.setRawMode ( false );
		fieldsTable.setTableName ( "FIELDS" );
		// The layout totals 77 bytes: two 30-byte names at 0 and 30, four 4-byte integers at 60 to
		// 72, and a 1-byte EXID at 76. These offsets must match the row format the remote function
		// returns.
		fieldsTable.defineColumn ( "TABNAME", 0, 30, 'C' );
		fieldsTable.defineColumn ( "FIELDNAME", 30, 30, 'C' );
		fieldsTable.defineColumn ( "POSITION", 60, 4, 'I' );
		fieldsTable.defineColumn ( "OFFSET", 64, 4, 'I' );
		fieldsTable.defineColumn ( "INTLENGTH", 68, 4, 'I' );
		fieldsTable.defineColumn ( "DECIMALS", 72, 4, 'I' );
		fieldsTable.defineColumn ( "EXID", 76, 1, 'C' );
		importParams.addElement ( tabName );
		exportParams.addElement ( tabLength );
		tableParams.addElement ( fieldsTable );
		executeRfcCall ( "RFC_GET_STRUCTURE_DEFINITION", importParams, exportParams, tableParams, false );
		// In unicode mode this call only detects a reference. The real columns come from the
		// unicode structure call in defineTableSoap.
		if ( !nonUnicodeMode )
		{
			// only report a referenced structure ('L' type)
			DataTable resultTable = ( DataTable ) tableParams.elementAt ( 0 );
			TextBuffer exid = new TextBuffer();
			ResultRow firstRow = resultTable.getRowObject ( 0 );
			exid.setText ( firstRow.getValue ( "EXID" ) );
			// When the first field's EXID starts with 'L', the structure refers to another type.
			// Its trimmed FIELDNAME goes into referencedName, and true tells the caller to use
			// that name. No columns are defined in this branch.
			if ( exid.length() != 0 && exid.charAt ( 0 ) == 'L' )
			{
				referencedName.setText ( firstRow.getValue ( "FIELDNAME" ) );
				referencedName.trimRight();
				return true;
			}
			return false;
		}
		BapiParameter lengthParam = ( BapiParameter ) exportParams.elementAt ( 0 );
		DataTable resultTable = ( DataTable ) tableParams.elementAt ( 0 );
		// Non-unicode mode sets the line length from the TABLENGTH export and defines the columns
		// directly from FIELDS.
		targetTable.setLineLength ( toInt ( lengthParam.getValue() ) );
		TextBuffer fieldName = new TextBuffer();
		TextBuffer offset = new TextBuffer();
		TextBuffer length = new TextBuffer();
		TextBuffer decimals = new TextBuffer();
		TextBuffer exid = new TextBuffer();
		for ( int i = 0; i < resultTable.getRowCount(); i++ )
		{
			ResultRow currentRow = resultTable.getRowObject ( i );
			fieldName.setText ( currentRow.getValue ( "FIELDNAME" ) );
			offset.setText ( currentRow.getValue ( "OFFSET" ) );
			length.setText ( currentRow.getValue ( "INTLENGTH" ) );
			decimals.setText ( currentRow.getValue ( "DECIMALS" ) );
			exid.setText ( currentRow.getValue ( "EXID" ) );
			// Rows with an empty EXID or an 'L' EXID are skipped. Each remaining row is both
			// registered through addFieldDefinition and added as a column of targetTable at its
			// offset and length.
			if ( exid.length() != 0 && exid.charAt ( 0 ) != 'L' )
			{
				addFieldDefinition ( structureName, fieldName.getText(), toInt ( offset.getText() ), toInt ( length.getText() ), toInt ( decimals.getText() ), exid.charAt ( 0 ) );
				targetTable.defineColumn ( fieldName.getText(), toInt ( offset.getText() ), toInt ( length.getText() ), toInt ( decimals.getText() ), exid.charAt ( 0 ), "" );
			}
		}
		// Non-unicode mode always returns false, because any reference was already flattened into
		// columns here.
		return false;
	}

/*
	'-------------------------------------------------------------------------
	' DefineTableSoap function
	'-------------------------------------------------------------------------
*/
	private int defineTableSoap ( String tableName, String structureName, int tableIndex )
	{
		// declare function scope variables
		int functionReturn = 0;

		// resolvedName starts as the requested structure name. readStructureDefinition replaces it
		// only when the structure refers to another type.
		TextBuffer resolvedName = new TextBuffer();
		DataTable newTable = new DataTable();
		resolvedName.setText ( structureName );
		newTable.setRawMode ( false );
		newTable.setUnicode ( unicode );
		newTable.setTableName ( tableName );
		newTable.setLabel ( structureName );
		// In non-unicode mode this single call fills newTable's columns, and the block below is
		// skipped.
		readStructureDefinition ( structureName, resolvedName, newTable );
		if ( !nonUnicodeMode )
		{
			Vector importParams = new Vector<>();
			Vector exportParams = new Vector<>();
			Vector tableParams = new Vector<>();
			BapiParameter tabName = new BapiParameter();
			BapiParameter tabLength = new BapiParameter();
			DataTable fieldsTable = new DataTable();
			// As in readStructureDefinition, this limits executeRfcCall to sending and reading the
			// one FIELDS table.
			functionParamCount = 1;
			fieldsTable.setRawMode ( false );
			fieldsTable.setUnicode ( unicode );
			tabName.setName ( "TABNAME" );
			// The unicode layout is requested for the resolved name, so a referencing structure
			// yields the columns of the type it refers to.
			tabName.setValue ( resolvedName.getText() );
			tabName.setType ( 0 );
			tabLength.setName ( "B1_TABLENGTH" );
			tabLength.setValue ( "4" );
			tabLength.setType ( 8 );
			fieldsTable.setTableName ( "FIELDS" );
			fieldsTable.defineColumn ( "TABNAME", 0, 30, 'C' );
			fieldsTable.defineColumn ( "FIELDNAME", 30, 30, 'C' );
			fieldsTable.defineColumn ( "POSITION", 60, 4, 'I' );
			// This layout differs from the non-unicode one. EXID sits at 64, and the offset and
			// length come in three pairs at 72 to 94. Only the B1 pair is read below.
			fieldsTable.defineColumn ( "EXID", 64, 1, 'C' );
			fieldsTable.defineColumn ( "DECIMALS", 68, 4, 'I' );
			fieldsTable.defineColumn ( "OFFSET_B1", 72, 4, 'I' );
			fieldsTable.defineColumn ( "LENGTH_B1", 76, 4, 'I' );
			fieldsTable.defineColumn ( "OFFSET_B2", 80, 4, 'I' );
			fieldsTable.defineColumn ( "LENGTH_B2", 84, 4, 'I' );
			fieldsTable.defineColumn ( "OFFSET_B4", 88, 4, 'I' );
			fieldsTable.defineColumn ( "LENGTH_B4", 92, 4, 'I' );
			importParams.addElement ( tabName );
			exportParams.addElement ( tabLength );
			tableParams.addElement ( fieldsTable );
			int usedNameTab = 0;
			try
			{
				executeRfcCall ( "RFC_GET_UNICODE_STRUCTURE", importParams, exportParams, tableParams, false );
			}
			catch ( RfcException ex )
			{
				// In the fallback case, the failed call's code becomes this method's return value
				// even though the table is still defined.
				functionReturn = ex.getCode();
				TextBuffer errorText = new TextBuffer();
				errorText.setText ( RfcException.getMessageText ( ex ) );
				// Only errors whose message mentions TABLE_NOT_ACTIVE or UNSUPPORTED_TYPE are
				// absorbed. Any other failure propagates, and newTable is not added to tables.
				if ( !errorText.contains ( "TABLE_NOT_ACTIVE" ) && !errorText.contains ( "UNSUPPORTED_TYPE" ) )
				{
					throw ex;
				}

				// fall back to the name table
				usedNameTab = 1;
				// The name table is read for the resolved name, or for the original name if
				// resolvedName is empty.
				readNameTab ( resolvedName.length() > 0 ? resolvedName.getText() : structureName, newTable );
			}
			// The unicode result is parsed only when the call succeeded. After a fallback,
			// readNameTab has already defined the columns.
			if ( usedNameTab == 0 )
			{
				BapiParameter lengthParam = ( BapiParameter ) exportParams.elementAt ( 0 );
				DataTable resultTable = ( DataTable ) tableParams.elementAt ( 0 );
				newTable.setLineLength ( toInt ( lengthParam.getValue() ) );
				TextBuffer fieldName = new TextBuffer();
				TextBuffer offset = new TextBuffer();
				TextBuffer length = new TextBuffer();
				TextBuffer decimals = new TextBuffer();
				TextBuffer exid = new TextBuffer();
				for ( int i = 0; i < resultTable.getRowCount(); i++ )
				{
					ResultRow currentRow = resultTable.getRowObject ( i );
					fieldName.setText ( currentRow.getValue ( "FIELDNAME" ) );
					// Offsets and lengths are taken from the B1 columns.
					offset.setText ( currentRow.getValue ( "OFFSET_B1" ) );
					length.setText ( currentRow.getValue ( "LENGTH_B1" ) );
					decimals.setText ( currentRow.getValue ( "DECIMALS" ) );
					exid.setText ( currentRow.getValue ( "EXID" ) );
					// Unlike the other two readers, this loop defines a column for every row with
					// a non-empty EXID, including 'L'.
					if ( exid.length() != 0 )
					{
						addFieldDefinition ( structureName, fieldName.getText(), toInt ( offset.getText() ), toInt ( length.getText() ), toInt ( decimals.getText() ), exid.charAt ( 0 ) );
						newTable.defineColumn ( fieldName.getText(), toInt ( offset.getText() ), toInt ( length.getText() ), toInt ( decimals.getText() ), exid.charAt ( 0 ), "" );
					}
				}
			}
		}
		// The table is appended in every mode that does not throw, even if it ended up with no
		// columns.
		tables.addElement ( newTable );

		// return function result
		return functionReturn;
	}

/*
	'-------------------------------------------------------------------------
	' ReadNameTab procedure
	'-------------------------------------------------------------------------
*/
	private void readNameTab ( String structureName, DataTable targetTable )
	{
		// Two tables are filled here. NAMETAB comes back as the only sent table, and HEADER comes
		// back through the HEADER export parameter, which points at table index 1.
		Vector importParams = new Vector<>();
		Vector exportParams = new Vector<>();
		Vector tableParams = new Vector<>();
		BapiParameter tabName = new BapiParameter();
		BapiParameter header = new BapiParameter();
		DataTable nameTable = new DataTable();
		DataTable headerTable = new DataTable();
		// With the limit at 1, only NAMETAB is sent and read in the table loop. The HEADER table
		// at index 1 is filled through the export-parameter path instead.
		functionParamCount = 1;
		nameTable.setUnicode ( unicode );
		headerTable.setUnicode ( unicode );
		tabName.setName ( "TABNAME" );
		tabName.setValue ( structureName );
		tabName.setType ( 0 );
		header.setName ( "HEADER" );
		// Type 17 with table index 1 makes executeRfcCall write the returned HEADER structure into
		// tableParams[1].
		header.setType ( 17 );
		header.setStructureName ( "X030L" );
		header.setTableIndex ( 1 );
		nameTable.setRawMode ( false );
		nameTable.setTableName ( "NAMETAB" );
		nameTable.setLabel ( "X031L" );
		// Most NAMETAB and HEADER columns are binary 'X' fields, read below as raw bytes through
		// getBytes instead of as text.
		nameTable.defineColumn ( "TABNAME", 0, 30, 'C' );
		nameTable.defineColumn ( "POSITION", 30, 2, 'X' );
		nameTable.defineColumn ( "FLAG1", 32, 1, 'X' );
		nameTable.defineColumn ( "FLAG2", 33, 1, 'X' );
		nameTable.defineColumn ( "FLAG3", 34, 1, 'X' );
		nameTable.defineColumn ( "FLAG4", 35, 1, 'X' );
		nameTable.defineColumn ( "DBTABPOS", 36, 2, 'X' );
		nameTable.defineColumn ( "FIELDTYPE", 38, 1, 'X' );
		nameTable.defineColumn ( "OFFSET", 39, 4, 'X' );
		nameTable.defineColumn ( "DBLENGTH", 43, 2, 'X' );
		nameTable.defineColumn ( "DBLENGTH2", 45, 4, 'X' );
		nameTable.defineColumn ( "EXLENGTH", 49, 2, 'X' );
		nameTable.defineColumn ( "DECIMALS", 51, 1, 'X' );
		nameTable.defineColumn ( "DEPTH", 52, 1, 'X' );
		nameTable.defineColumn ( "FLDALIGN", 53, 1, 'X' );
		nameTable.defineColumn ( "FIELDNAME", 54, 30, 'C' );
		nameTable.defineColumn ( "ROLLNAME", 84, 30, 'C' );
		nameTable.defineColumn ( "ABTYPE", 114, 1, 'X' );
		nameTable.defineColumn ( "DTYP", 115, 4, 'C' );
		nameTable.defineColumn ( "EXID", 119, 1, 'C' );
		nameTable.defineColumn ( "REFTABLE", 120, 30, 'C' );
		nameTable.defineColumn ( "REFFIELD", 150, 30, 'C' );
		nameTable.defineColumn ( "PRECFIELD", 180, 2, 'X' );
		nameTable.defineColumn ( "CONVEXIT", 182, 5, 'C' );
		nameTable.defineColumn ( "MEMORYID", 187, 20, 'C' );
		nameTable.defineColumn ( "CHECKTABLE", 207, 30, 'C' );
		nameTable.defineColumn ( "DIGITS", 237, 2, 'X' );
		headerTable.setRawMode ( false );
		headerTable.setTableName ( "HEADER" );
		headerTable.setLabel ( "X030L" );
		headerTable.defineColumn ( "TABNAME", 0, 30, 'C' );
		headerTable.defineColumn ( "DBASE", 30, 1, 'C' );
		headerTable.defineColumn ( "UUID", 31, 16, 'X' );
		headerTable.defineColumn ( "CRSTAMP", 47, 14, 'C' );
		headerTable.defineColumn ( "ABSTAMP", 61, 14, 'C' );
		headerTable.defineColumn ( "DYSTAMP", 75, 14, 'C' );
		headerTable.defineColumn ( "FLDCNT", 89, 2, 'X' );
		headerTable.defineColumn ( "TABLEN", 91, 4, 'X' );
		headerTable.defineColumn ( "KEYCNT", 95, 1, 'X' );
		headerTable.defineColumn ( "KEYLEN", 96, 2, 'X' );
		headerTable.defineColumn ( "CLPOS", 98, 1, 'X' );
		headerTable.defineColumn ( "TABTYPE", 99, 1, 'C' );
		headerTable.defineColumn ( "TABFORM", 100, 1, 'C' );
		headerTable.defineColumn ( "REFNAME", 101, 30, 'C' );
		headerTable.defineColumn ( "FLAGBYTE", 131, 1, 'X' );
		headerTable.defineColumn ( "EXROUT", 132, 1, 'X' );
		headerTable.defineColumn ( "FLAG3", 133, 1, 'X' );
		headerTable.defineColumn ( "FLAG4", 134, 1, 'X' );
		headerTable.defineColumn ( "FLAG5", 135, 1, 'X' );
		headerTable.defineColumn ( "FLAG6", 136, 1, 'X' );
		headerTable.defineColumn ( "BUFSTATE", 137, 1, 'C' );
		headerTable.defineColumn ( "BUFPARM", 138, 2, 'X' );
		headerTable.defineColumn ( "ALIGN", 140, 1, 'X' );
		headerTable.defineColumn ( "POINTERLG", 141, 1, 'X' );
		headerTable.defineColumn ( "UNICODELG", 142, 1, 'X' );
		headerTable.defineColumn ( "COMPCNT", 143, 2, 'X' );
		headerTable.defineColumn ( "LEAFCNT", 145, 2, 'X' );
		importParams.addElement ( tabName );
		exportParams.addElement ( header );
		tableParams.addElement ( nameTable );
		tableParams.addElement ( headerTable );
		executeRfcCall ( "RFC_GET_NAMETAB", importParams, exportParams, tableParams, false );
		DataTable resultTable = ( DataTable ) tableParams.elementAt ( 0 );
		// The line length comes from the TABLEN bytes of the first HEADER row, decoded by
		// ByteUtil.toInt from offset 0.
		targetTable.setLineLength ( ByteUtil.toInt ( ( ( DataTable ) tableParams.elementAt ( 1 ) ).getRowObject ( 0 ).getBytes ( "TABLEN" ), 0 ) );
		TextBuffer fieldName = new TextBuffer();
		TextBuffer exid = new TextBuffer();
		for ( int i = 0; i < resultTable.getRowCount(); i++ )
		{
			ResultRow currentRow = resultTable.getRowObject ( i );
			fieldName.setText ( currentRow.getValue ( "FIELDNAME" ) );
			// The offset and length are decoded from binary columns. The length uses DBLENGTH2 (4
			// bytes) rather than the 2-byte DBLENGTH.
			int offset = ByteUtil.toInt ( currentRow.getBytes ( "OFFSET" ), 0 );
			int length = ByteUtil.toInt ( currentRow.getBytes ( "DBLENGTH2" ), 0 );
			// Only the first byte of the 1-byte DECIMALS column is used. It is a signed byte that
			// widens to int when passed on.
			byte decimals = currentRow.getBytes ( "DECIMALS" )[0];
			exid.setText ( currentRow.getValue ( "EXID" ) );
			// As in the non-unicode reader, rows whose EXID is empty or starts with 'L' are
			// skipped.
			if ( exid.length() != 0 && exid.charAt ( 0 ) != 'L' )
			{
				addFieldDefinition ( structureName, fieldName.getText(), offset, length, decimals, exid.charAt ( 0 ) );
				targetTable.defineColumn ( fieldName.getText(), offset, length, decimals, exid.charAt ( 0 ), "" );
			}
		}
	}

/*
	'-------------------------------------------------------------------------
	' InvokeSoap function
	'-------------------------------------------------------------------------
*/
	private int invokeSoap ( String functionName ) throws RfcException
	{
		// The caller's own request, response and table vectors are passed in, so results land
		// directly in the collections the public getters return. fireTableRows decides whether
		// rows raise events.
		int callResult = executeRfcCall ( functionName, requestParams, responseParams, tables, fireTableRows );

		// position on the first table and row
		if ( tables.size() == 0 )
		{
			// With no tables, both cursors are -1 so that row access has no current position.
			currentTableIndex = -1;
			currentRowIndex = -1;
		}
		else
		{
			currentTableIndex = 0;
			// Otherwise the cursor is on the first table, with row 0 only if that table has rows.
			// For example, an empty first table gives table 0 and row -1.
			currentRowIndex = getCurrentRowCount() > 0 ? 0 : -1;
		}
		return callResult;
	}

/*
	'-------------------------------------------------------------------------
	' ExecuteRfcCall function
	'-------------------------------------------------------------------------
*/
	private int executeRfcCall ( String functionName, Vector importParams, Vector exportParams, Vector tableParams, boolean fireEvents ) throws RfcException
	{
		// declare function scope variables
		TextBuffer tableText = new TextBuffer();
		TextBuffer paramText = new TextBuffer();

		// verify limits
		if ( importParams.size() >= 256 )
		{
			// Each vector allows at most 255 entries; a size of 256 or more raises code 804 before
			// anything is sent.
			throw new RfcException ( 804, "Maximum number of allowable parameters exceeded." );
		}
		if ( exportParams.size() >= 256 )
		{
			throw new RfcException ( 804, "Maximum number of allowable parameters exceeded." );
		}
		if ( tableParams.size() >= 256 )
		{
			tableText.setText ( "Maximum number of tables exceeded (" );
			tableText.append ( 256 );
			tableText.append ( ")." );
			throw new RfcException ( 804, tableText.getText() );
		}

		// This resets the session and sets the URL, action and credentials, so the parameters
		// added below go into a fresh request.
		prepareSoapRequest ( functionName );

		// add import parameters
		for ( int i = 0; i < importParams.size(); i++ )
		{
			BapiParameter currentParm = ( BapiParameter ) importParams.elementAt ( i );
			// Parameters with an empty name are skipped on both the send and the read side.
			if ( lengthOf ( currentParm.getName() ) != 0 )
			{
				paramText.clear();
				// Types 5 and 17 are sent as XML items built from the table at the parameter's
				// table index. Type 4 is sent as raw bytes. Every other type is sent as text
				// passed through DataTable.encodeText.
				if ( currentParm.getType() != 5 && currentParm.getType() != 17 )
				{
					if ( currentParm.getType() == 4 )
					{
						paramText.setBytes ( currentParm.getBytes(), currentParm.getByteLength() );
					}
					else
					{
						paramText.setText ( currentParm.getValue() );
						DataTable.encodeText ( paramText );
					}
				}
				else
				{
					// A structure parameter's table index must be valid for tableParams. A null
					// entry at that index sends the parameter with empty text.
					DataTable structTable = ( DataTable ) tableParams.elementAt ( currentParm.getTableIndex() );
					if ( structTable != null )
					{
						structTable.writeXmlItems ( paramText, currentParm.getType() == 17, this, true );
					}
				}
				soapSession.addParam ( currentParm.getName(), paramText.getText() );
			}
		}

		// add table parameters
		int tableCount = tableParams.size();
		// tableCount becomes min(tableParams.size(), functionParamCount). For example, 3 tables
		// with functionParamCount 1 send and read back only the first. The same count limits the
		// read loop below.
		if ( functionParamCount < tableCount )
		{
			tableCount = functionParamCount;
		}
		for ( int i = 0; i < tableCount; i++ )
		{
			DataTable currentTable = ( DataTable ) tableParams.elementAt ( i );
			if ( currentTable != null && lengthOf ( currentTable.getTableName() ) != 0 )
			{
				// The value format is set to 1 before each table is written as XML body text.
				soapSession.setValueFormat ( 1 );
				tableText.clear();
				currentTable.writeXmlBody ( tableText, this, false );
				soapSession.addParam ( currentTable.getTableName(), tableText.getText() );
			}
		}

		// sendSoapRequest reports and throws on failure, so nothing below runs and the export
		// vectors keep their old values.
		sendSoapRequest();

		// read export parameters
		for ( int i = 0; i < exportParams.size(); i++ )
		{
			BapiParameter currentParm = ( BapiParameter ) exportParams.elementAt ( i );
			if ( lengthOf ( currentParm.getName() ) != 0 )
			{
				// Each named export parameter is matched against the response parameters by a
				// linear search. The first match is used, and an unmatched parameter keeps its old
				// value.
				int paramCount = soapSession.getParamCount();
				for ( int j = 0; j < paramCount; j++ )
				{
					if ( compareText ( currentParm.getName(), soapSession.getParamName ( j ) ) == 0 )
					{
						paramText.setText ( soapSession.getParamValue ( j ) );
						if ( currentParm.getType() != 5 && currentParm.getType() != 17 )
						{
							if ( currentParm.getType() == 4 )
							{
								// Type 4 values are decoded from their text form back to bytes
								// before they are stored.
								paramText.decodeBytes();
								currentParm.setRawBytes ( paramText.getBytes(), paramText.length() );
							}
							else if ( currentParm.getType() == 1 )
							{
								// Type 1 values have dashes removed and type 3 values have colons
								// removed. Other scalar types are stored as returned.
								DataTable.stripDashes ( paramText );
								currentParm.setValue ( paramText.getText() );
							}
							else if ( currentParm.getType() == 3 )
							{
								DataTable.stripColons ( paramText );
								currentParm.setValue ( paramText.getText() );
							}
							else
							{
								currentParm.setValue ( paramText.getText() );
							}
						}
						else
						{
							DataTable structTable = ( DataTable ) tableParams.elementAt ( currentParm.getTableIndex() );
							if ( structTable != null )
							{
								// Structure parameters are read back into their table. This is how
								// readNameTab's HEADER table gets its row.
								structTable.writeEnvelopeBody ( soapSession, currentParm.getType() == 17, includeColumnStr );
								// Only with events on, a type 17 structure that has rows raises
								// one field callback for each field of its first row.
								if ( fireEvents && currentParm.getType() == 17 && structTable.getRowCount() > 0 )
								{
									ResultRow structRow = structTable.getRowObject ( 0 );
									for ( int k = 0; k < structRow.getFieldCount(); k++ )
									{
										onStringParameter ( structTable.getTableName(), structRow.getFieldName ( k ), structRow.getFieldType ( k ), structRow.getFieldLength ( k ), structRow.getFieldBytes ( k ) );
									}
								}
							}
						}
						// This is raised for every matched export parameter whether or not
						// fireEvents is set, and after any structure callbacks.
						onIntParameter ( currentParm.getName(), currentParm.getType(), currentParm.getLength(), currentParm.getBytes() );
						break;
					}
				}
			}
		}

		// read returned tables
		for ( int i = 0; i < tableCount; i++ )
		{
			DataTable currentTable = ( DataTable ) tableParams.elementAt ( i );
			if ( currentTable != null && lengthOf ( currentTable.getTableName() ) != 0 )
			{
				// Each sent table is refilled from the response before any row events, so
				// listeners see the complete table.
				currentTable.writeEnvelope ( soapSession, includeColumnStr );
				if ( fireEvents && currentTable.getRowCount() > 0 )
				{
					for ( int j = 0; j < currentTable.getRowCount(); j++ )
					{
						// The cursor moves to each row before its callbacks, so a listener can
						// read the current row through the base accessors.
						setCurrentTableIndex ( i );
						setCurrentRowPosition ( j );
						// With includeTableRowData off, the row callback still fires but carries
						// null instead of the row bytes.
						if ( includeTableRowData )
						{
							onBytesParameter ( currentTable.getTableName(), currentTable.getRowData ( j, this ) );
						}
						else
						{
							onBytesParameter ( currentTable.getTableName(), ( byte[] ) null );
						}
						ResultRow currentRow = currentTable.getRowObject ( j );
						for ( int k = 0; k < currentRow.getFieldCount(); k++ )
						{
							onStringParameter ( currentTable.getTableName(), currentRow.getFieldName ( k ), currentRow.getFieldType ( k ), currentRow.getFieldLength ( k ), currentRow.getFieldBytes ( k ) );
						}
					}
				}
			}
		}

		// return function result
		return 0;
	}

/*
	'-------------------------------------------------------------------------
	' PrepareSoapRequest function
	'-------------------------------------------------------------------------
*/
	private int prepareSoapRequest ( String functionName ) throws RfcException
	{
		// The logon name serves as the SOAP URL. An empty one raises -1 before the session is
		// touched.
		if ( lengthOf ( connectionParams.getLogonName() ) == 0 )
		{
			throw new RfcException ( -1, "SoapURL not specified." );
		}

		// declare function scope variables
		TextBuffer urlText = new TextBuffer();
		TextBuffer previousUrl = new TextBuffer();
		StringList cookies = new StringList();

		// remember cookies of the previous request
		if ( lengthOf ( soapSession.getUrl() ) > 0 )
		{
			// Cookies are saved as name, value pairs in one flat list before the reset erases
			// them. For example, two cookies give a list of four entries.
			previousUrl.setText ( soapSession.getUrl() );
			for ( int i = 0; i < soapSession.getCookieCount(); i++ )
			{
				cookies.add ( soapSession.getCookieName ( i ) );
				cookies.add ( soapSession.getCookieValue ( i ) );
			}
		}

		// The reset also clears the URL, so it is rebuilt below from the logon name.
		soapSession.reset();
		urlText.setText ( "http://www.sap.com/" );
		urlText.append ( functionName );
		soapSession.setSoapAction ( urlText.getText() );
		soapSession.setNamespace ( "urn:sap-com:document:sap:rfc:functions" );
		soapSession.setMethod ( functionName );
		urlText.setText ( connectionParams.getLogonName() );
		urlText.trim();
		// Any parameters left over are removed one by one from index 0 until the count is zero.
		while ( soapSession.getParamCount() > 0 )
		{
			soapSession.removeParam ( 0 );
		}

		// append client to the url if not given
		if ( lengthOf ( connectionParams.getClient() ) > 0 && urlText.indexOf ( "sap-client" ) < 0 )
		{
			// The client is appended only when a client is set and the URL has no sap-client
			// already. It is joined with '&' if a '?' appears after position 0, otherwise with
			// '?'. For example, "…/rfc" with client 100 becomes "…/rfc?sap-client=100".
			urlText.append ( urlText.indexOf ( '?' ) > 0 ? '&' : '?' );
			urlText.append ( "sap-client=" );
			urlText.append ( connectionParams.getClient() );
		}
		soapSession.setUrl ( urlText.getText() );

		// restore cookies for the same url
		if ( urlText.equalsText ( previousUrl.getText() ) )
		{
			// Cookies are restored only when the rebuilt URL equals the previous one, so a session
			// carries over between calls to the same endpoint only.
			for ( int i = 0; i < cookies.size(); i += 2 )
			{
				soapSession.addCookie ( cookies.get ( i ), cookies.get ( i + 1 ) );
			}
		}

		// set credentials
		if ( lengthOf ( connectionParams.getUser() ) > 0 || lengthOf ( connectionParams.getPassword() ) > 0 )
		{
			// Credentials are applied when either the user or the password is non-empty. Otherwise
			// the session keeps whatever the reset left.
			soapSession.setAuthScheme ( 0 );
			soapSession.setUser ( connectionParams.getUser() );
			soapSession.setPassword ( connectionParams.getPassword() );
		}

		// return function result
		return 0;
	}

/*
	'-------------------------------------------------------------------------
	' SendSoapRequest function
	'-------------------------------------------------------------------------
*/
	private int sendSoapRequest() throws RfcException
	{
		try
		{
			soapSession.buildPacket();
			long startTime = 0L;
			// Timing is measured and logged only when logging is on. The request text is logged
			// along with the elapsed ticks.
			if ( isLogging() )
			{
				startTime = getTickCount();
			}
			soapSession.sendRequest();
			if ( isLogging() )
			{
				long elapsed = getTickCount() - startTime;
				logTiming ( "Send SOAP request ", soapSession.getRequestText(), elapsed );
			}
			return 0;
		}
		catch ( RfcException ex )
		{
			// Any RfcException from building or sending is reported through writeStatus and then
			// thrown again with the same code. Exceptions of other types are not caught here.
			int errorCode = ex.getCode();
			TextBuffer errorText = new TextBuffer();

			// report soap faults with their code
			if ( errorCode == 173 )
			{
				// For code 173 the message becomes the session's fault code and fault string
				// joined by ':'. For example, code "X" and text "Y" give "X:Y".
				errorText.setText ( soapSession.getFaultCode() );
				errorText.append ( ':' );
				errorText.append ( soapSession.getFaultString() );
			}
			else
			{
				errorText.setText ( ex.getMessage() );
			}
			writeStatus ( errorCode, errorText.getText() );
			// The new exception carries the composed text, so callers see the same message the
			// listener received.
			throw new RfcException ( ex.getCode(), errorText.getText() );
		}
	}

	// The names the SAP operations call these members by
	public int setFunction ( String name ) { return setFunctionName ( name ); }
	public void loadMetadata() { loadDefinition(); }
	public int beginCall() { return loadDefinition(); }
	/**
	 * The name is set before loading because setFunctionName clears the loaded flag. Calling these
	 * in the other order would leave the definition marked unloaded.
	 */
	public int loadFunction ( String name ) { setFunctionName ( name ); return loadDefinition(); }
	public void initParameters() { }
	public int execute() { return executeFunction(); }
	public int call() { return executeFunction(); }
	/**
	 * selectRow and setRow both move the base row cursor.
	 */
	public void selectRow ( int row ) { setCurrentRowPosition ( row ); }
	public void setRow ( int row ) { setCurrentRowPosition ( row ); }
	public String getTableName() { return getCurrentTableName(); }
	public int getRowCount() { return getCurrentRowCount(); }
	public void setRowCount ( int count ) { setCurrentRowLimit ( count ); }
	/**
	 * getFields, getFieldValues and getRowFields all return the same base column collection.
	 */
	public Vector getFields() { return getColumns(); }
	public Vector getFieldValues() { return getColumns(); }
	public Vector getRowFields() { return getColumns(); }
	public Vector getRecords() { return getResponseParams(); }
	/**
	 * This returns the tables vector itself, the one invokeSoap fills and positions the cursor on.
	 */
	public Vector getTables() { return tables; }
	public Vector getParameters() { return getRequestParams(); }
	public Vector getImportParameters() { return getRequestParams(); }
	public Vector getImportParams() { return getRequestParams(); }
	public Vector getExportParameters() { return getResponseParams(); }
	public Vector getExportParams() { return getResponseParams(); }
	/**
	 * isOpen and open map to the base connection state and to connect(). In SOAP mode, open()
	 * therefore sends a ping.
	 */
	public boolean isOpen() { return isConnected(); }
	public void open() { connect(); }
	public void release() { close(); }
	/**
	 * The setting string goes to the base config method, which ends up in handleParameter for the
	 * options handled above.
	 */
	public String run ( String setting ) { return config ( setting ); }
	/**
	 * Attributes are fetched afresh on every call before being returned, so in SOAP mode each call
	 * sends a system-info request.
	 */
	public FunctionAttributes getServerInfo() { fetchAttributes(); return getAttributes(); }
}
