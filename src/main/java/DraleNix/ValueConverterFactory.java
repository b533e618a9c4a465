package DraleNix;

import java.sql.Types;

public final class ValueConverterFactory {
    private ValueConverterFactory() {
    }

    public static ValueConverter create(FieldMetadata source, FieldMetadata target) {
        if (target.getDataType() == Types.VARCHAR && source.getDataType() != Types.VARCHAR) {
            return (value, format) -> value == null ? null : new DataParameter(null, value).getStringValue();
        }
        return null;
    }
}
