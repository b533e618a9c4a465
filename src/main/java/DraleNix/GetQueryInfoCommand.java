package DraleNix;

/** sapGetQueryInfo: one row per field of an SAP query: its list (output) fields and selection (input) fields. */
public class GetQueryInfoCommand extends SapConnection implements MetaDataSource {
    @Override
    public void execute(ApiContext ctx) throws ApiException {
        try {
            configure(ctx);
            connection.setQueryName(ctx.get("Query"));
            connection.setUserGroup(ctx.get("UserGroup"));
            connection.setWorkspace("local".equalsIgnoreCase(ctx.get("Workspace")) ? 0 : 1);
            connection.loadFieldList();
            for (Object o : connection.getFieldMetadata()) {
                FieldInfo f = (FieldInfo) o;
                ctx.setOutput("FieldName", f.getName());
                ctx.setOutput("FieldApiName", f.getName().replace('-', '_'));
                ctx.setOutput("FieldDescription", f.getDescription());
                ctx.setOutput("FieldClass", "output");
                ctx.setOutput("FieldType", fieldType(f.getType()));
                ctx.setOutput("FieldDecimals", "" + f.getDecimals());
                ctx.setOutput("FieldLength", "" + f.getLength());
                ctx.push();
            }
            for (int i = 0; i < connection.getSelectFieldCount(); i++) {
                connection.setSelectedIndex(i);
                ctx.setOutput("FieldName", connection.getSelectedText());
                ctx.setOutput("FieldApiName", connection.getSelectedText().replace('$', '_'));
                ctx.setOutput("FieldDescription", connection.getSelectedName());
                ctx.setOutput("FieldClass", "input");
                ctx.setOutput("FieldInputIndex", "" + i);
                ctx.setOutput("FieldType", fieldType(StringUtil.parseInt(connection.getSelectedType(), 0)));
                ctx.setOutput("FieldLength", "" + connection.getSelectedLength());
                ctx.push();
            }
        } catch (RfcException ex) {
            throw new SapRuntimeException(ex.getMessage());
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /** The FieldType of an RFC type code: date, time, integer, packeddecimal, float or string. */
    static String fieldType(int type) {
        switch (type) {
            case 1: return "date";
            case 3: return "time";
            case 8: case 9: case 10: return "integer";
            case 2: return "packeddecimal";
            case 7: return "float";
            default: return "string";
        }
    }
}
