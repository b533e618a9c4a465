package DraleNix;

import java.util.Vector;

/**
 * SAP RFC_FUNCTION_SEARCH RFC implementation.
 */
public class FunctionSearchCommand extends SapSession implements MetaDataSource {

	public static final String FILTER_KEY = "Filter";
	public static final String NAME_KEY = "Name";
	public static final String GROUP_KEY = "Group";

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void search(ApiContext request) throws ApiException {

		try {
			connect(request);

			// Call "RFC_FUNCTION_SEARCH" RFC
			connection.setFunction("RFC_FUNCTION_SEARCH");
			connection.beginCall();

			setParameter(connection, "FUNCNAME", StringUtil.withDefault(
					request.getOption("filter"), "RFC*"));
			connection.execute();
		} catch (ApiException ex) {
			if ( hasError && !StringUtil.isEmpty(request.getOption("RFCUrl")) ) {
				throw ErrorFactory.create("Function Search", "ERROR: {0}. Message: {1}", new Object[]{Integer.valueOf(errorCode),
						errorMessage});
			}
			throw ex;
		} finally {
			connection.release();
		}

		connection.selectTable(0);
		String name = "";
		String groupName = "";
		String description = "";

		for (int i = 0; i < connection.getRowCount(); i++) {
			connection.setRow(i);
			Vector rowData = connection.getRowFields();

			for (int j = 0; j < rowData.size(); j++) {
				FieldValue field = (FieldValue) rowData.get(j);
				String key = field.getName().trim();
				String value = "";

				if (!StringUtil.isEmpty(charset)) {
					value = StringUtil
							.decode(field.getRawValue(), charset).trim();
				} else {
					value = StringUtil.decodeDefault(field.getRawValue()).trim();
				}

				if (key.equals("FUNCNAME")) 
				{
					name = value;
					request.setValue(NAME_KEY, value);
				} 
				else if (key.equals("GROUPNAME")) 
				{
					request.setValue(GROUP_KEY, value);
				} 
				else 
				{
					request.setValue(key, value);
				}
			}
			request.addResult(name, null);
		}
	}
}
