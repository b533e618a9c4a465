package DraleNix;

public final class TypeNames {
    private TypeNames() {
    }

    public static String getTypeName(ColumnMeta column, String defaultName) throws ApiException {
        String name = column.getTypeName();
        if (!StringUtil.isBlank(name)) {
            return name;
        }
        return defaultName != null ? defaultName : SqlTypes.getTypeName(column.getSqlType());
    }
}
