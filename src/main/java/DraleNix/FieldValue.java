package DraleNix;

/**
 * Provides functionality for a column of a table.
 */
public class FieldValue
{
    /**
     * These are type codes for the data handled here. Code 5 is used in setRawValue without a
     * name.
     */
    private static final int TYPE_INT32 = 8;
    private static final int TYPE_INT16 = 9;
    private static final int TYPE_INT8 = 10;
    private static final int TYPE_DOUBLE = 7;
    private static final int TYPE_CHAR = 0;
    private static final int TYPE_XMLDATA = 28;
    private static final int TYPE_STRING = 29;
    private static final int TYPE_XSTRING = 30;
    private static final int TYPE_BCD = 2;
    private static final int TYPE_DATE = 1;
    private static final int TYPE_TIME = 3;
    private static final int TYPE_NUM = 6;
    private static final int UNSET_POSITION = -1;
    /**
     * The field name. 
     */
    public String name = "";
    /**
     * The field's data as an array of bytes. 
     */
    public byte[] rawValue = new byte[0];
    /**
     * The field's data as a string. 
     */
    public String stringValue = "";
    /**
     * The field's data type code. 
     */
    public int type;
    /**
     * The field's maximum data length in bytes, negative for no limit. 
     */
    public int maxDataLength;
    /**
     * The field's int type: 1 when integers must be byte-swapped. 
     */
    public int intType;
    /**
     * The field's number of decimals. 
     */
    public int decimals;
    /**
     * The field's offset in a record. 
     */
    public int offset;
    /**
     * The field's position, -1 when unset. 
     */
    public int position;
    /**
     * The field's data is Unicode (UTF-16BE). 
     */
    public boolean unicode;
    
    /**
     * Constructs a new instance.
     */
    public FieldValue() {
        // The position stays 0 here; only setDefinition marks it unset with -1.
        super();
        name = "";
        type = 0;
        maxDataLength = 0;
        intType = 0;
        unicode = false;
        decimals = 0;
        offset = 0;
    }
    
    /**
     * Constructs a new instance with the given definition.
     */ 
    public FieldValue(String name, int maxDataLength, int type,
            int intType, int decimals, int offset,
            boolean unicode) {
        super();
        setDefinition(name, maxDataLength, type, intType,
                decimals, offset, unicode);
    }

    /**
     * Constructs a new instance with the given definition and data.
     */
    public FieldValue(String name, int maxDataLength, int type,
            int intType, int decimals, int offset,
            boolean unicode, byte[] inputCharsetData, int strlen, RfcBase func,
            boolean convert)         
    {
        super();
        setDefinitionWithValue(name, maxDataLength, type,
                intType, decimals, offset, unicode, inputCharsetData, strlen,
                func, convert);
    }

    /**
     * Changes the definition of this field.
     * @return Always 0
     */
    public int setDefinition(String name, int maxDataLength,
            int type, int intType, int decimals,
            int offset, boolean unicode) {
        this.name = name;
        this.type = type;
        this.maxDataLength = maxDataLength;
        this.intType = intType;
        this.decimals = decimals;
        this.unicode = unicode;
        // Every redefinition discards an earlier position.
        this.position = UNSET_POSITION;
        this.offset = offset;

        return 0; 
    }

    /**
     * Changes the definition of this field and converts the given data
     * into its value according to the data type.
     * @param convert FALSE to store the data unconverted
     * @return Always 0
     */
    public int setDefinitionWithValue(String name, int maxDataLength,
            int type, int intType, int decimals,
            int offset, boolean unicode, byte[] inputCharsetData, int strlen,
            RfcBase func, boolean convert) {
        setDefinition(name, maxDataLength, type, intType,
                decimals, offset, unicode);

        // With no data, rawValue keeps its previous contents (empty for a new instance) and
        // stringValue is not touched.
        if (strlen == 0) {
            return 0;
        } else if (convert == false) {
            // The caller's array is stored itself, not copied, so later changes to it show
            // through.
            this.rawValue = inputCharsetData; 
            return 0;
        } else if (type == TYPE_INT32) {
            // If the length does not match the type width, the value is left unset without any
            // error, and 0 is still returned.
            if (strlen != 4) {
                return 0;
            }
            // Binary integers are read using intType and unicode, then stored as decimal text; for
            // example, 4 bytes reading as -5 store encodeNumber("-5").
            this.rawValue = RfcValueConverter
                    .encodeNumber(""
                            + ByteCodec.readInt(inputCharsetData,
                                    intType, unicode));
        } else if (type == TYPE_INT16) {
            if (strlen != 2) {
                return 0;
            }
            this.rawValue = RfcValueConverter
                    .encodeNumber(""
                            + ByteCodec.readShort(inputCharsetData,
                                    intType, unicode));
        } else if (type == TYPE_INT8) {
            if (strlen != 1) {
                return 0;
            }
            this.rawValue = RfcValueConverter.encodeNumber(""
                            + ByteCodec.readByte(inputCharsetData));
        } else if (type == TYPE_DOUBLE) {
            if (strlen != 8) {
                return 0;
            }
            double value = ByteCodec.readDouble(inputCharsetData);
            this.rawValue = RfcValueConverter.encodeText(Double
                    .toString(value));
        } else if (type == TYPE_CHAR
                || type == TYPE_STRING
                || type == TYPE_XMLDATA
                || type == TYPE_DATE
                || type == TYPE_TIME) {
            // For text types, func must be an RfcFunction. stringValue is filled only when
            // isColumnStrIncluded is true; otherwise only rawValue changes.
            boolean believeNulls = ((RfcFunction) func)
                    .isColumnStrIncluded();
            
            if (unicode) {
                // In the Unicode branch, maxDataLength is not applied; trailing NULs and spaces
                // are trimmed before decoding.
                byte[] nullTerminatedString = ByteCodec.trimNulSpaces(
                        inputCharsetData, strlen);
                String valueStr = ByteCodec.decodeString(
                        nullTerminatedString, 0, nullTerminatedString.length, true);

                if (believeNulls) {
                    stringValue = valueStr;
                } 
                
                this.rawValue = RfcValueConverter
                                .encodeText(valueStr);
            } else {
                // A non-negative limit truncates the data: maxDataLength 10 with strlen 12 keeps
                // the first 10 bytes. A negative limit keeps all bytes.
                if (maxDataLength >= 0 && maxDataLength < strlen) {
                    inputCharsetData = ArrayUtil.copyRange(inputCharsetData, 0,
                            maxDataLength);
                }

                this.rawValue = ByteCodec.trimSpaces(inputCharsetData);

                if (believeNulls) {
                    stringValue = RfcValueConverter.decodeText(rawValue);
                } 
            }
        } else if (type == TYPE_NUM) {
            String valueStr = ByteCodec.decodeString(inputCharsetData, 0,
                    strlen, unicode);
            // One digit is always kept, so "00042" becomes "42" and "000" becomes "0".
            while (valueStr.startsWith("0") && valueStr.length() > 1) { // Remove
                // any leading 0s.
                valueStr = valueStr.substring(1);
            }

            this.rawValue = RfcValueConverter
                            .encodeText(valueStr);
        } else {
            // This copies min(strlen, maxDataLength) bytes; for example, strlen 6 with limit 4
            // keeps 4 bytes.
            this.rawValue = ArrayUtil.copyRange(inputCharsetData, 0, strlen > maxDataLength ? maxDataLength
                            : strlen);
        }

        return 0;
    } 
    
    /**
     * Retrieves the name of the column.
     * @return The name 
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the number of characters in the name.
     * @return Number of characters
     */
    public int getNameLength() {
        return name.length();
    }

    /**
     * Retrieves the field's data type code.
     * @return This field's data type code.
     */
    public int getType() {
        return type;
    }
    
    /**
     * Retrieves the field's maximum data length.
     * @return This field's maximum data length.
     */
    public int getMaxDataLength() {
        return maxDataLength;
    }

    /**
     * Retrieves the field's int type.
     * @return The int type of this field.
     */
    public int getIntType() {
        return intType;
    }

    /**
     * Retrieves the offset of the column in a record.
     * @return The offset of this field.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Changes the field's int type.
     * @param value The new int type to set
     * @return Always 0
     */
    public int setIntType(int value) {
        intType = value;
        return 0;
    }

    /**
     * Returns the number of decimals of the column's data.
     * @return The number of decimals of the column's data.
     */
    public int getDecimals() {
        return decimals;
    }

    /**
     * Changes the offset of the field in a record.
     * @param value The new offset  
     * @return Always 0
     */
    public int setOffset(int value) {
        offset = value;
        return 0;
    }

    /**
     * Retrieves whether this field's data is Unicode.
     * @return TRUE if this field's data is Unicode
     */
    public boolean isUnicode() {
        return unicode;
    }

    /**
     * Sets whether this field's data is Unicode
     * @param value TRUE for Unicode data 
     * @return Always 0
     */
    public int setUnicode(boolean value) {
        unicode = value;
        return 0;
    }

    /**
     * Retrieves the position of the field in a record
     * @return The position of the field in a record
     */
    public int getPosition() {
        return position;
    }

    /**
     * Changes the number of decimals of the column's data.
     * @param value The new number of decimals for this column's data.
     * @return Always 0
     */
    public int setDecimals(int value) {
        decimals = value;
        return 0;
    }

    /**
     * Changes the position of the field in a record
     * @param pos The new position  
     * @return Always 0
     */
    public int setPosition(int pos) {
        position = pos;
        return 0;
    }

    /**
     * Retrieves the raw value for a column
     * @return The raw data for this field
     */
    public byte[] getRawValue() {
        return rawValue;
    }

    /**
     * Converts the internal data to a string.
     * @return This column's value as a string.
     */
    public String getValueText() {
        // This decodes rawValue each time, so it can differ from stringValue, which is set only in
        // certain cases.
        return RfcValueConverter.decodeText(this.rawValue);
    }

    /**
     * Returns the string value of the column.
     * @return The string value of the column.
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * Sets the string value of the column.
     * @param value The string value of the column
     */
    public void setStringValue(String value) {
        stringValue = value;
    }

    /**
     * Sets the name of the column.
     * @param value The new name
     * @return Always 0
     */
    public int setName(String value) {
        name = value;
        return 0;
    }

    /**
     * Changes the value of a column after checking it against the data type.
     * @param value The new value 
     * @return Always 0, on invalid data an exception is thrown
     */
    public int setRawValue(byte[] value) {
        // The value must not be null.
        int strlen = value.length;

        // An empty value is accepted for every type, without type or length checks.
        if (strlen == 0) {
            rawValue = ArrayUtil.copyRange(value, 0, strlen);
            return 0;
        }

        int dataType = getType();
        switch (dataType) {
        // Double, BCD and type 5 are stored without any content or length check.
        case TYPE_DOUBLE:
        case TYPE_BCD:
        case 5:
            break;

        case TYPE_INT32:
        case TYPE_INT16:
        case TYPE_INT8: {
            // Integer types allow one leading sign followed by digits only: "-12" passes and "1.5"
            // throws. The value is not checked against the width of the type.
            int dec = 0;
            if (value[dec] == '+' || value[dec] == '-') {
                dec++;
            }

            while (dec < strlen) {
                if (value[dec] < '0' || value[dec] > '9') {
                    throw new RfcException(-1, "This column may only contain integer data.");
                }
                dec++;
            }
        }
        break;

        default:
            // The length limit applies only to the remaining types; character, XML and string
            // types may exceed maxDataLength.
            if (dataType != TYPE_CHAR && dataType != TYPE_XMLDATA && dataType != TYPE_STRING
                    && dataType != TYPE_XSTRING && maxDataLength >= 0 && strlen > maxDataLength) {
                throw new RfcException(-1, "Value exceeds maximum length for this column.");
            }
            break;
        }

        // The value is stored as a copy, unlike the unconverted path in setDefinitionWithValue.
        rawValue = ArrayUtil.copyRange(value, 0, strlen);
        return 0;
    }

    /**
     * Sets the value of the column.
     * @param value The new value 
     * @return Always 0
     */
    public int setValueText(String value) {
        return setRawValue(RfcValueConverter.encodeText(value));
    }

    /**
     * Sets the value of the column, the parameter length is ignored.
     * @param value The new value
     * @return Always 0
     */
    public int setValueTextChecked(String value, int length) {
        return setRawValue(RfcValueConverter.encodeText(value));
    }

    /**
     * Sets the value of a column to a range of a byte array
     * @param source The source data 
     * @param offset The offset in the source 
     * @param length The data's length in bytes to copy
     * @return Always 0
     */
    public int setRawValueRange(byte[] source, int offset, int length) {
        return setRawValue(ArrayUtil.copyRange(source, offset, length));
    }

    /**
     * Sets the field's data type code.
     * @param value The new value to set. 
     * @return Always 0
     */
    public int setType(int value) {
        type = value;
        return 0;
    }
    
    /**
     * Sets the field's maximum data length.
     * @param value The new value to set. 
     * @return Always 0
     */
    public int setMaxDataLength(int value) {
        maxDataLength = value;
        return 0;
    }

}
