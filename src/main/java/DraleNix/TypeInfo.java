package DraleNix;

/** The SQL type of an expression, when one is known (java.sql.Types code). */
public final class TypeInfo {
    private static final TypeInfo EMPTY = new TypeInfo(java.sql.Types.NULL);
    private final int typeCode;

    public TypeInfo(int typeCode) {
        this.typeCode = typeCode;
    }

    public static TypeInfo empty() {
        return EMPTY;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
