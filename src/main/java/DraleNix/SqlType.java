package DraleNix;

/** SQL types of constants the engine makes. */
public enum SqlType {
    DATETIME(java.sql.Types.TIMESTAMP);

    private final int typeCode;

    SqlType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
