package DraleNix;

/**
 * Provides functionality for a column of a table.
 */
public class FieldValue
{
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
    public int length;
    /**
     * The field's maximum data length in bytes, negative for no limit. 
     */
    public int scale;
    /**
     * The field's data flags. 
     */
    public int flags;
    /**
     * The field's character set. 
     */
    public int charsetIndex;
    /**
     * The field's maximum length. 
     */
    public int maxLength;
    /**
     * The field's position, -1 when unset. 
     */
    public int position;
    /**
     * The field allows null values. 
     */
    public boolean nullable;
    
    /**
     * Constructs a new instance.
     */
    public FieldValue() {
        super();
        name = "";
        length = 0;
        scale = 0;
        flags = 0;
        nullable = false;
        charsetIndex = 0;
        maxLength = 0;
    }
    
    /**
     * Constructs a new instance with the given definition.
     */ 
    public FieldValue(String unicodeName, int lengthBytes, int maxLengthBytes,
            int abapDataType, int charsetIndex, int maxLength,
            boolean allowsNulls) {
        super();
        setDefinition(unicodeName, lengthBytes, maxLengthBytes, abapDataType,
                charsetIndex, maxLength, allowsNulls);
    }

    /**
     * Constructs a new instance with the given definition and data.
     */
    public FieldValue(String unicodeName, int lengthBytes, int maxLengthBytes,
            int abapDataType, int charsetIndex, int maxLength,
            boolean allowsNulls, byte[] inputCharsetData, int strlen, RfcBase func,
            boolean setString)         
    {
        super();
        setDefinitionWithValue(unicodeName, lengthBytes, maxLengthBytes,
                abapDataType, charsetIndex, maxLength, allowsNulls, inputCharsetData, strlen,
                func, setString);
    }

    /**
     * Changes the definition of this field.
     * @return Always 0
     */
    public int setDefinition(String unicodeName, int lengthBytes,
            int maxLengthBytes, int abapDataType, int charsetIndex,
            int maxLength, boolean allowsNulls) {
        this.name = unicodeName;
        this.length = maxLengthBytes;
        this.scale = lengthBytes;
        this.flags = abapDataType;
        this.charsetIndex = charsetIndex;
        this.nullable = allowsNulls;
        this.position = UNSET_POSITION;
        this.maxLength = maxLength;

        return 0; 
    }

    /**
     * Changes the definition of this field and converts the given data
     * into its value according to the data type.
     * @param setString FALSE to store the data unconverted
     * @return Always 0
     */
    public int setDefinitionWithValue(String unicodeName, int lengthBytes,
            int maxLengthBytes, int abapDataType, int charsetIndex,
            int maxLength, boolean allowsNulls, byte[] inputCharsetData, int strlen,
            RfcBase func, boolean setString) {
        setDefinition(unicodeName, lengthBytes, maxLengthBytes, abapDataType,
                charsetIndex, maxLength, allowsNulls);

        if (strlen == 0) {
            return 0;
        } else if (setString == false) {
            this.rawValue = inputCharsetData; 
            return 0;
        } else if (maxLengthBytes == TYPE_INT32) {
            if (strlen != 4) {
                return 0;
            }
            this.rawValue = RfcValueConverter
                    .encodeNumber(""
                            + ByteCodec.readInt(inputCharsetData,
                                    abapDataType, allowsNulls));
        } else if (maxLengthBytes == TYPE_INT16) {
            if (strlen != 2) {
                return 0;
            }
            this.rawValue = RfcValueConverter
                    .encodeNumber(""
                            + ByteCodec.readShort(inputCharsetData,
                                    abapDataType, allowsNulls));
        } else if (maxLengthBytes == TYPE_INT8) {
            if (strlen != 1) {
                return 0;
            }
            this.rawValue = RfcValueConverter.encodeNumber(""
                            + ByteCodec.readByte(inputCharsetData));
        } else if (maxLengthBytes == TYPE_DOUBLE) {
            if (strlen != 8) {
                return 0;
            }
            double value = ByteCodec.readDouble(inputCharsetData);
            this.rawValue = RfcValueConverter.encodeText(Double
                    .toString(value));
        } else if (maxLengthBytes == TYPE_CHAR
                || maxLengthBytes == TYPE_STRING
                || maxLengthBytes == TYPE_XMLDATA
                || maxLengthBytes == TYPE_DATE
                || maxLengthBytes == TYPE_TIME) {
            boolean believeNulls = ((RfcFunction) func)
                    .isColumnStrIncluded();
            
            if (allowsNulls) {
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
                if (lengthBytes >= 0 && lengthBytes < strlen) {
                    inputCharsetData = ArrayUtil.copyRange(inputCharsetData, 0,
                            lengthBytes);
                }

                this.rawValue = ByteCodec.trimSpaces(inputCharsetData);

                if (believeNulls) {
                    stringValue = RfcValueConverter.decodeText(rawValue);
                } 
            }
        } else if (maxLengthBytes == TYPE_NUM) {
            String valueStr = ByteCodec.decodeString(inputCharsetData, 0,
                    strlen, allowsNulls);
            while (valueStr.startsWith("0") && valueStr.length() > 1) { // Remove
                // any leading 0s.
                valueStr = valueStr.substring(1);
            }

            this.rawValue = RfcValueConverter
                            .encodeText(valueStr);
        } else {
            this.rawValue = ArrayUtil.copyRange(inputCharsetData, 0, strlen > lengthBytes ? lengthBytes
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
    public int getLength() {
        return name.length();
    }

    /**
     * Retrieves the field's data type code.
     * @return This field's data type code.
     */
    public int getScaleLength() {
        return length;
    }
    
    /**
     * Retrieves the field's maximum data length.
     * @return This field's maximum data length.
     */
    public int getDecimals() {
        return scale;
    }

    /**
     * Retrieves the field's flags.
     * @return The flags of this field.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Retrieves the maximum length for the column's data.
     * @return The maximum length for this field.
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Changes the field's data flags.
     * @param value The new value of the data flags to set
     * @return Always 0
     */
    public int setFlags(int value) {
        flags = value;
        return 0;
    }

    /**
     * Returns the index of the charset for the column's data.
     * @return The index of the charset for the column's data.
     */
    public int getCharsetIndex() {
        return charsetIndex;
    }

    /**
     * Changes the maximum length for the field.
     * @param value The new maximum length  
     * @return Always 0
     */
    public int setMaxLength(int value) {
        maxLength = value;
        return 0;
    }

    /**
     * Retrieves whether null values are allowed for this field.
     * @return TRUE if null values are allowed for this field
     */
    public boolean isNullable() {
        return nullable;
    }

    /**
     * Sets whether null values are allowed for this field
     * @param value TRUE to allow null values 
     * @return Always 0
     */
    public int setNullable(boolean value) {
        nullable = value;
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
     * Changes the index of the charset of the column's data.
     * @param value The new index of the charset for this column's data.
     * @return Always 0
     */
    public int setCharsetIndex(int value) {
        charsetIndex = value;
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
        int strlen = value.length;

        if (strlen == 0) {
            rawValue = ArrayUtil.copyRange(value, 0, strlen);
            return 0;
        }

        int dataType = getScaleLength();
        switch (dataType) {
        case TYPE_DOUBLE:
        case TYPE_BCD:
        case 5:
            break;

        case TYPE_INT32:
        case TYPE_INT16:
        case TYPE_INT8: {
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
            if (dataType != TYPE_CHAR && dataType != TYPE_XMLDATA && dataType != TYPE_STRING
                    && dataType != TYPE_XSTRING && scale >= 0 && strlen > scale) {
                throw new RfcException(-1, "Value exceeds maximum length for this column.");
            }
            break;
        }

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
     * Sets the value of the column, the parameter tmp is ignored.
     * @param value The new value
     * @return Always 0
     */
    public int setValueTextChecked(String value, int tmp) {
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
    public int setScaleLength(int value) {
        length = value;
        return 0;
    }
    
    /**
     * Sets the field's maximum data length.
     * @param value The new value to set. 
     * @return Always 0
     */
    public int setDecimals(int value) {
        scale = value;
        return 0;
    }

}
