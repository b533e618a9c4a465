/*
 * Describes a fixed-width table layout as parallel per-column lists and stores rows as parsed
 * ResultRow objects or, in raw mode, as plain RowBytes buffers in a separate vector. setRowData
 * slices a flat byte line into column values by offset and length, and getRowData rebuilds such a
 * line by padding, truncating or binary-encoding each value by its type. Rows can also be written
 * as XML items or read back through an XmlCursor over a document or SOAP response. Define columns
 * and set raw mode before adding rows, since addRow copies the current layout into each row and
 * picks its vector by the flag.
 */
package DraleNix;

import java.util.Vector;

public class DataTable
{
    /**
     * Parallel lists indexed by column number; defineColumn appends to all six together, so index
     * n in each describes the same column.
     */
    private StringList m_names = new StringList();
    private IntList m_offsets = new IntList();
    private IntList m_lengths = new IntList();
    private IntList m_types = new IntList();
    private IntList m_scales = new IntList();
    private StringList m_groupNames = new StringList();
    /**
     * Parsed rows, used while raw mode is off; each holds one FieldValue per column defined at the
     * time the row was added.
     */
    private Vector m_vecResultRows = new Vector();
    /**
     * Unparsed rows, used only while raw mode is on; getRowCount, setRowCount and the raw getters
     * and setters read this vector instead of the parsed one.
     */
    private Vector aRowData = new Vector();
    private String m_tableName = "";
    private String m_label = "";
    /**
     * Minimum length of a line built by getRowData, which pads with spaces up to it; zero means no
     * such padding.
     */
    private int m_lineLength;
    /**
     * Starts as DEFAULT, but the constructor's clear() sets it to null, so a new table reports
     * null until setMode is called.
     */
    private ConnectionState m_mode = ConnectionState.DEFAULT;
    private TextBuffer m_scratchText = new TextBuffer();
    private TextBuffer aField = new TextBuffer();
    private TextBuffer m_spareText = new TextBuffer();
    /**
     * Integer layout selector handed to every new ResultRow and to ByteCodec when int and short
     * columns are written.
     */
    private int m_intType;
    /**
     * When set, getRowData re-encodes character, 'D'/'T' and numeric columns with the unicode form
     * of ByteCodec and pads them with the unicode pad units.
     */
    private boolean m_unicode = false;
    private boolean m_rawMode = false;
    public static final int FORMAT_NONE = 0;
    public static final int FORMAT_TEXT = 1;
    public static final int FORMAT_NUMERIC = 2;
    private static final int m_exceptionCode = -1;
    /**
     * Error codes carried by RfcException: a bad row index, and missing or inconsistent row or
     * column data.
     */
    private static final int ERROR_INVALID_INDEX = 432;
    private static final int ERROR_INTERNAL = 508;
    /**
     * One-character pad units, encoded once in single-byte and unicode form: zeros for types 1, 3
     * and 6, spaces for character columns.
     */
    private static final byte[] zeroPadText = ByteCodec.encodeString("0", false);
    private static final byte[] zeroPadUnicode = ByteCodec.encodeString("0", true);
    private static final byte[] spacePadText = ByteCodec.encodeString(" ", false);
    private static final byte[] spacePadUnicode = ByteCodec.encodeString(" ", true);
    
    public DataTable() {
        super();
        this.clear();
    }
    
    /**
     * Maps a one-letter type to the numeric code stored per column; 'u' and 'v' share code 17 and
     * any other letter yields -1. getRowData acts on these codes: for example 'C' gives 0
     * (space-padded text), 'N' gives 6 (zero-left-padded digits) and 'I' gives 8 (binary int).
     */
    public static int typeCode(final char c) {
        switch (c) {
            case 'I': {
                return 8;
            }
            case 'b': {
                return 10;
            }
            case 'D': {
                return 1;
            }
            case 'X': {
                return 4;
            }
            case 'C': {
                return 0;
            }
            case 'N': {
                return 6;
            }
            case 'g': {
                return 29;
            }
            case 's': {
                return 9;
            }
            default: {
                return -1;
            }
            case 'F': {
                return 7;
            }
            case 'y': {
                return 30;
            }
            case 'P': {
                return 2;
            }
            case 'u':
            case 'v': {
                return 17;
            }
            case 'T': {
                return 3;
            }
            case 'h': {
                return 5;
            }
        }
    }
    
    /**
     * Resets the layout, every row in both vectors, the name, label, int type and unicode flag,
     * and sets the mode to null; the raw-mode flag is kept. Always returns 0.
     */
    public int clear() {
        this.m_lineLength = 0;
        this.m_vecResultRows.clear();
        this.m_names.clear();
        this.m_offsets.reset();
        this.m_lengths.reset();
        this.m_types.reset();
        this.m_scales.reset();
        this.m_groupNames.clear();
        this.m_intType = 0;
        this.m_unicode = false;
        this.aRowData.clear();
        this.m_tableName = "";
        this.m_label = "";
        this.m_mode = null;
        return 0;
    }
    
    /**
     * Chooses which row vector later calls use; rows already held in the other vector stay there
     * but are no longer counted or reachable by index.
     */
    public int setRawMode(final boolean rawMode) {
        this.m_rawMode = rawMode;
        return 0;
    }
    
    public boolean isRawMode() {
        return this.m_rawMode;
    }
    
    /**
     * Rejects negative lengths with code -1 and leaves the stored value unchanged; zero is
     * accepted.
     */
    public int setLineLength(final int m_lineLength) throws RfcException {
        if (m_lineLength < 0) {
            throw new RfcException(-1, "Invalid table line length.");
        }
        this.m_lineLength = m_lineLength;
        return 0;
    }
    
    public int setTableName(final String m_tableName) throws RfcException {
        this.m_tableName = m_tableName;
        return 0;
    }
    
    public int getLineLength() {
        return this.m_lineLength;
    }
    
    public String getTableName() {
        return this.m_tableName;
    }
    
    public String getLabel() {
        return this.m_label;
    }
    
    public int setLabel(final String m_label) {
        this.m_label = m_label;
        return 0;
    }
    
    public ConnectionState getMode() {
        return this.m_mode;
    }
    
    public int setMode(final ConnectionState mode) {
        this.m_mode = mode;
        return 0;
    }
    
    /**
     * Shortcut for a column with scale 0 and no group; the letter goes through typeCode, so an
     * unknown letter stores -1.
     */
    public int defineColumn(final String name, final int offset, final int length, final char typeChar) throws RfcException {
        return this.defineColumn(name, offset, length, 0, typeChar, "");
    }
    
    public int defineColumn(final String name, final int offset, final int length, final int scale, final char typeChar, final String groupName) throws RfcException {
        return this.defineColumn(name, offset, length, scale, typeCode(typeChar), groupName);
    }
    
    /**
     * Appends one entry to each of the six parallel lists, so column numbers follow call order.
     * Duplicate names are accepted, since columns are only ever addressed by index. Existing rows
     * are not widened; only rows added afterwards get the new column.
     */
    public int defineColumn(final String name, final int offset, final int length, final int scale, final int type, final String groupName) throws RfcException {
        this.m_names.add(name);
        this.m_offsets.add(offset);
        this.m_lengths.add(length);
        this.m_types.add(type);
        this.m_scales.add(scale);
        this.m_groupNames.add(groupName);
        return 0;
    }
    
    public String getColumnName(final int n) {
        return this.m_names.get(n);
    }
    
    public int getColumnOffset(final int n) {
        return this.m_offsets.get(n);
    }
    
    public int getColumnLength(final int n) {
        return this.m_lengths.get(n);
    }
    
    public int getColumnType(final int n) {
        return this.m_types.get(n);
    }
    
    public int getColumnScale(final int n) {
        return this.m_scales.get(n);
    }
    
    public String getGroupName(final int n) {
        return this.m_groupNames.get(n);
    }
    
    /**
     * Length reported for the group name at n; writeRowPath treats a positive value as meaning the
     * column sits under a group element.
     */
    public int getGroupLevel(final int n) {
        return this.m_groupNames.lengthAt(n);
    }
    
    public int getColumnCount() {
        return this.m_names.size();
    }
    
    /**
     * In raw mode appends an empty byte buffer. Otherwise builds a ResultRow with the current
     * unicode flag, int type and one column per definition in order, so its field list lines up
     * with the column indexes used by getRowData and the XML methods.
     */
    public int addRow() throws RfcException {
        if (this.m_rawMode) {
            this.aRowData.add(new RowBytes());
            return 0;
        }
        final ResultRow resultRow = new ResultRow();
        resultRow.setUnicode(this.m_unicode);
        resultRow.setIntType(this.m_intType);
        for (int i = 0; i < this.getColumnCount(); ++i) {
            resultRow.addColumn(this.getColumnName(i), this.getColumnLength(i), this.getColumnType(i), this.getColumnScale(i), this.getColumnOffset(i));
        }
        this.m_vecResultRows.addElement(resultRow);
        return 0;
    }
    
    public int appendRow(final byte[] data, final RfcBase rfcBase) throws RfcException {
        return this.appendRowData(data, rfcBase, true, 0);
    }
    
    /**
     * Adds a row and fills it, relying on addRow having appended it at the last index; the same
     * mode values as setRowData apply.
     */
    public int appendRowData(final byte[] data, final RfcBase rfcBase, final boolean convert, final int mode) throws RfcException {
        this.addRow();
        this.setRowData(this.getRowCount() - 1, data, rfcBase, convert, mode);
        return 0;
    }
    
    /**
     * Counts only the vector that matches the current raw-mode flag.
     */
    int getRowCount() {
        if (this.m_rawMode) {
            return this.aRowData.size();
        }
        return this.m_vecResultRows.size();
    }
    
    /**
     * Shrinks by truncating the vector in use and grows by repeated addRow calls; for example 3
     * rows with count 5 adds two empty rows, while count 1 keeps only the first. A negative count
     * reaches Vector.setSize, which throws.
     */
    int setRowCount(final int count) {
        if (!this.m_rawMode) {
            if (count <= this.m_vecResultRows.size()) {
                this.m_vecResultRows.setSize(count);
            }
            while (this.m_vecResultRows.size() < count) {
                this.addRow();
            }
        }
        else {
            if (count <= this.aRowData.size()) {
                this.aRowData.setSize(count);
            }
            while (this.aRowData.size() < count) {
                this.addRow();
            }
        }
        return 0;
    }
    
    int getIntType() {
        return this.m_intType;
    }
    
    /**
     * Existing ResultRows keep the type they were built with, while getRowData reads this value at
     * call time for int and short columns.
     */
    int setIntType(final int intType) {
        this.m_intType = intType;
        return 0;
    }
    
    boolean isUnicode() {
        return this.m_unicode;
    }
    
    /**
     * Only rows added afterwards take the new flag, while getRowData reads it at call time for
     * every row.
     */
    int setUnicode(final boolean unicode) {
        this.m_unicode = unicode;
        return 0;
    }
    
    /**
     * Accepts 0 up to row count minus 1 in the active vector; anything else throws code 432. The
     * return value is always 0.
     */
    int checkRowIndex(final int n) {
        if (n >= 0 && n < this.getRowCount()) {
            return 0;
        }
        throw new RfcException(ERROR_INVALID_INDEX, "Invalid Row Index.");
    }
    
    public int setRowData(final int rowIndex, final byte[] data, final RfcBase rfcBase) throws RfcException {
        return this.setRowData(rowIndex, data, rfcBase, true, 0);
    }
    
    public int setRowData(final int rowIndex, final byte[] data, final RfcBase rfcBase, final boolean convert) throws RfcException {
        return this.setRowData(rowIndex, data, rfcBase, convert, 0);
    }
    
    /**
     * Cuts data into one byte slice per column and stores each through ResultRow.setColumnValue
     * together with the column's declared length, type, scale and offset. Mode 1 doubles offsets
     * and lengths for two-byte text and re-encodes each slice; mode 2 ignores declared offsets and
     * walks the data from 0, widening columns for multi-byte UTF-8; any other mode uses the
     * declared offset and length as they are. Empty data clears the row's values instead,
     * non-empty data with no columns throws code 508, and raw mode stores data unchanged.
     */
    public int setRowData(final int rowIndex, byte[] data, final RfcBase rfcBase, final boolean convert, final int mode) throws RfcException {
        if (this.m_rawMode) {
            return this.setRawRow(rowIndex, data);
        }
        this.checkRowIndex(rowIndex);
        final ResultRow resultRow = (ResultRow) this.m_vecResultRows.elementAt(rowIndex);
        // Running position, carried between columns only in mode 2; the other modes overwrite it
        // from the column offset.
        int offset = 0;
        if (data.length == 0) {
            resultRow.clearValues();
        }
        else {
            resultRow.prepareValues();
            if (this.getColumnCount() == 0) {
                throw new RfcException(ERROR_INTERNAL, "Internal error: Missing column information.");
            }
            for (int i = 0; i < this.getColumnCount(); ++i) {
                int length = this.getColumnLength(i);
                if (mode == 2) {
                    // widen the column by the extra bytes of each multi-byte UTF-8 sequence it holds
                    final ByteTextBuffer byteBuffer = new ByteTextBuffer();
                    byteBuffer.setBytes(data);
                    int scanned = 0;
                    // Scans lead bytes until the declared character count is covered. Example:
                    // declared length 3 and bytes 'a', 0xC3, 0xA9, 'b': 'a' counts 1, 0xC3 starts
                    // a 2-byte sequence so scanned reaches 3 and length grows to 4, covering all
                    // four bytes of the three characters.
                    while (scanned < length) {
                        final int utf8SequenceLength = utf8SequenceLength(byteBuffer.charAt(offset + scanned));
                        scanned += utf8SequenceLength;
                        if (utf8SequenceLength > 1) {
                            for (int j = 0; j < utf8SequenceLength - 1; ++j) {
                                byteBuffer.appendChar(' ');
                            }
                            length += utf8SequenceLength - 1;
                        }
                    }
                    // The padded copy replaces data, so the slice below and later columns see it;
                    // the data grows by as many bytes as this column widened.
                    data = byteBuffer.toBytes();
                    byteBuffer.reset();
                }
                else if (mode == 1) {
                    // Two bytes per character: a column declared at offset 5 with length 4 covers
                    // bytes 10 to 17.
                    length *= 2;
                    offset = this.getColumnOffset(i) * 2;
                }
                else {
                    offset = this.getColumnOffset(i);
                }
                byte[] fieldBytes = null;
                // A short line yields a partial slice, and an offset at or past the end yields an
                // empty slice rather than an error.
                if (data.length >= offset + length) {
                    fieldBytes = ByteArrayUtil.subArray(data, offset, length);
                }
                else if (data.length > offset) {
                    fieldBytes = ByteArrayUtil.subArray(data, offset, data.length - offset);
                }
                if (mode == 1 && fieldBytes != null) {
                    // Decodes the two-byte slice as unicode text and converts that string back to
                    // bytes before it is stored.
                    fieldBytes = RfcValueConverter.stringToBytes(ByteCodec.decodeString(fieldBytes, 0, fieldBytes.length, true));
                }
                if (fieldBytes == null) {
                    fieldBytes = new byte[0];
                }
                resultRow.setColumnValue(this.getColumnName(i), this.getColumnLength(i), this.getColumnType(i), this.getColumnScale(i), this.getColumnOffset(i), fieldBytes, fieldBytes.length, rfcBase, convert);
                // Only mode 2 advances by the widened length, so the next column starts right
                // after this one's last byte.
                if (mode == 2) {
                    offset += length;
                }
            }
        }
        return 0;
    }
    
    public int writeRowTo(final int n, final TextBuffer textBuffer, final RfcBase rfcBase) {
        return textBuffer.setBytes(this.getRowData(n, rfcBase));
    }
    
    /**
     * Rebuilds one flat line from a parsed row, column by column in definition order. Gaps before
     * a field's offset are filled with zero bytes; if a field's offset lies behind the bytes
     * already written, its value is simply appended. Each value is then shaped by its column type,
     * and the finished line is padded with spaces up to the line length. Raw mode returns the
     * stored bytes unchanged.
     */
    public byte[] getRowData(final int n, final RfcBase rfcBase) throws RfcException {
        if (this.m_rawMode) {
            return this.getRawRow(n);
        }
        final RowBytes rowBytes = new RowBytes();
        this.checkRowIndex(n);
        final ResultRow resultRow = (ResultRow) this.m_vecResultRows.elementAt(n);
        if (resultRow == null) {
            throw new RfcException(ERROR_INTERNAL, "Error indexing row in GetRowData.");
        }
        final ByteTextBuffer value = new ByteTextBuffer();
        for (int i = 0; i < this.getColumnCount(); ++i) {
            final FieldValue fieldValue = (FieldValue) resultRow.getFields().elementAt(i);
            if (fieldValue == null) {
                throw new RfcException(ERROR_INTERNAL, "Error building row from column data.");
            }
            value.setBytes(fieldValue.rawValue);
            while (rowBytes.length() < fieldValue.getOffset()) {
                rowBytes.appendByte(0);
            }
            final int columnType = this.getColumnType(i);
            // Text types 0, 28 and 29 are cut or right-padded with spaces to the column length,
            // types 1 and 3 ('D' and 'T' in typeCode) are right-padded with zeros, and type 6 is
            // left-padded with zeros.
            switch (columnType) {
                case 0:
                case 28:
                case 29: {
                    if (this.m_unicode) {
                        value.setBytes(ByteCodec.encodeString(RfcValueConverter.bytesToString(value.toBytes()), true));
                    }
                    if (value.length() > this.getColumnLength(i)) {
                        value.truncate(this.getColumnLength(i));
                    }
                    while (value.length() < this.getColumnLength(i)) {
                        value.appendBytes(this.m_unicode ? DataTable.spacePadUnicode : DataTable.spacePadText);
                    }
                    rowBytes.appendBytes(value.toBytes());
                    continue;
                }
                case 1:
                case 3: {
                    if (this.m_unicode) {
                        value.setBytes(ByteCodec.encodeString(RfcValueConverter.bytesToString(value.toBytes()), true));
                    }
                    if (value.length() > this.getColumnLength(i)) {
                        value.truncate(this.getColumnLength(i));
                    }
                    while (value.length() < this.getColumnLength(i)) {
                        value.appendBytes(this.m_unicode ? DataTable.zeroPadUnicode : DataTable.zeroPadText);
                    }
                    rowBytes.appendBytes(value.toBytes());
                    continue;
                }
                case 6: {
                    if (this.m_unicode) {
                        value.setBytes(ByteCodec.encodeString(RfcValueConverter.bytesToString(value.toBytes()), true));
                    }
                    if (value.length() > this.getColumnLength(i)) {
                        value.truncate(this.getColumnLength(i));
                    }
                    else if (value.length() < this.getColumnLength(i)) {
                        // left-pad the number with zeros
                        final TextBuffer padding = new TextBuffer();
                        if (!this.m_unicode) {
                            // Without unicode, column length 5 and value "42" give "00042".
                            padding.appendRepeated(this.getColumnLength(i) - value.length(), '0');
                        }
                        else {
                            // In unicode mode the length gap is halved and that many unicode zero
                            // units are prepended: a gap of 4 prepends 2 units, and an odd gap
                            // rounds down.
                            for (int j = (this.getColumnLength(i) - value.length()) / 2, k = 0; k < j; ++k) {
                                padding.appendBytes(DataTable.zeroPadUnicode);
                            }
                        }
                        padding.appendText(value.asString());
                        value.setText(padding);
                    }
                    rowBytes.appendBytes(value.toBytes());
                    continue;
                }
                case 7: {
                    // Type 7 parses the text as a double; text that does not parse is written as
                    // 0.0 instead of failing.
                    double parseDouble = 0.0;
                    try {
                        parseDouble = Double.parseDouble(value.asString());
                    }
                    catch (Exception ex) {}
                    rowBytes.appendBytes(ByteCodec.writeDouble(parseDouble));
                    continue;
                }
                case 8: {
                    // Type 8 is written as a binary int through ByteCodec with the table's int
                    // type and unicode flag; type 9 is written the same way as a short, whose cast
                    // keeps only the low 16 bits.
                    rowBytes.appendBytes(ByteCodec.writeInt(value.toInt(), this.m_intType, this.m_unicode));
                    continue;
                }
                case 9: {
                    rowBytes.appendBytes(ByteCodec.writeShort((short)value.toInt(), this.m_intType, this.m_unicode));
                    continue;
                }
                case 10: {
                    final byte[] single = new byte[1];
                    // Type 10 keeps only the low 8 bits of the value, so 300 becomes 44.
                    single[0] = (byte)value.toInt();
                    rowBytes.appendBytes(single);
                    continue;
                }
                default: {
                    // Any other type, including -1 from unknown letters, is padded with NUL
                    // characters to the column length but never truncated.
                    while (value.length() < this.getColumnLength(i)) {
                        value.appendChar('\0');
                    }
                    rowBytes.appendBytes(value.toBytes());
                    continue;
                }
            }
        }
        while (rowBytes.length() < this.getLineLength()) {
            rowBytes.appendByte(' ');
        }
        return rowBytes.toBytes();
    }
    
    /**
     * Returns the raw row's bytes; only the upper bound is checked here, and a negative index
     * reaches Vector.get, which throws its own out-of-bounds exception.
     */
    public byte[] getRawRow(final int index) {
        if (index >= this.aRowData.size()) {
            throw new RfcException(ERROR_INTERNAL, "Error indexing row in GetRowData.");
        }
        return ((RowBytes) this.aRowData.get(index)).toBytes();
    }
    
    /**
     * Replaces the raw row's bytes; the index must already exist through addRow or setRowCount, or
     * code 508 is thrown.
     */
    public int setRawRow(final int index, final byte[] array) {
        if (index >= this.aRowData.size()) {
            throw new RfcException(ERROR_INTERNAL, "Error indexing row in GetRowData.");
        }
        ((RowBytes) this.aRowData.get(index)).setBytes(array);
        return 0;
    }
    
    /**
     * Returns the parsed row object without a bounds check; rows added in raw mode are not stored
     * in this vector.
     */
    public ResultRow getRowObject(final int index) {
        return (ResultRow) this.m_vecResultRows.elementAt(index);
    }
    
    /**
     * Wraps the items in an element named after the table, with rows as item children and a
     * single-column table writing bare values.
     */
    public int writeXml(final TextBuffer textBuffer, final RfcFunction rfcFunction) {
        textBuffer.appendChar('<');
        textBuffer.appendText(this.getTableName());
        textBuffer.appendChar('>');
        this.writeXmlBody(textBuffer, rfcFunction, true);
        textBuffer.appendText("</");
        textBuffer.appendText(this.getTableName());
        textBuffer.appendChar('>');
        return 0;
    }
    
    public int writeXmlBody(final TextBuffer textBuffer, final RfcFunction rfcFunction, final boolean bareSingleColumn) {
        return this.writeXmlItems(textBuffer, false, rfcFunction, bareSingleColumn);
    }
    
    /**
     * Without structure, writes every parsed row as an item element; with structure, writes only
     * row 0 with no item wrapper, so the table needs at least one parsed row. Raw-mode rows are
     * never written.
     */
    public int writeXmlItems(final TextBuffer textBuffer, final boolean structure, final RfcFunction rfcFunction, final boolean bareSingleColumn) {
        if (!structure) {
            for (int i = 0; i < this.m_vecResultRows.size(); ++i) {
                final ResultRow resultRow = (ResultRow) this.m_vecResultRows.elementAt(i);
                textBuffer.appendText("<item>");
                this.writeRowXml(textBuffer, resultRow, rfcFunction, bareSingleColumn);
                textBuffer.appendText("</item>");
            }
        }
        else {
            final ResultRow resultRow = (ResultRow) this.m_vecResultRows.elementAt(0);
            this.writeRowXml(textBuffer, resultRow, rfcFunction, bareSingleColumn);
        }
        return 0;
    }
    
    /**
     * Writes the table at the given position in rfcFunction as bare items, for type-5 fields whose
     * text is empty; a negative position writes nothing.
     */
    private void writeNested(final TextBuffer textBuffer, final int tableIndex, final RfcFunction rfcFunction) {
        if (tableIndex < 0) {
            return;
        }
        rfcFunction.getTable(tableIndex).writeXmlBody(textBuffer, rfcFunction, true);
    }
    
    /**
     * Writes each field of one row as a child element named after the field, in column order.
     * Adjacent columns with the same group name share one wrapper element: groups "", "A", "A",
     * "B" give col0, <A>col1 col2</A>, <B>col3</B>. Type 4 values are hex-encoded, type 5 uses its
     * text or, when empty, the nested table it points to, and all other values are XML-escaped.
     * Unnamed fields, and the only field when bareSingleColumn is set, get no element tags.
     */
    private int writeRowXml(final TextBuffer xml, final ResultRow resultRow, final RfcFunction rfcFunction, final boolean bareSingleColumn) {
        final TextBuffer textBuffer = new TextBuffer();
        final TextBuffer groupName = new TextBuffer();
        for (int i = 0; i < this.getColumnCount(); ++i) {
            final FieldValue fieldValue = (FieldValue) resultRow.getFields().elementAt(i);
            // close the previous group element and open the next one when the group changes
            if (!groupName.equalsText(this.getGroupName(i))) {
                if (groupName.length() > 0) {
                    xml.appendText("</");
                    xml.appendText(groupName.getText());
                    xml.appendChar('>');
                }
                groupName.setText(this.getGroupName(i));
                if (groupName.length() > 0) {
                    xml.appendChar('<');
                    xml.appendText(groupName.getText());
                    xml.appendChar('>');
                }
            }
            if (fieldValue.getType() == 4) {
                textBuffer.encodeHex(fieldValue.getRawValue(), fieldValue.getRawValue().length);
            }
            else if (fieldValue.getType() == 5) {
                textBuffer.setText(fieldValue.getValueText());
                if (rfcFunction != null && textBuffer.length() <= 0 && fieldValue.getPosition() >= 0) {
                    this.writeNested(textBuffer, fieldValue.getPosition(), rfcFunction);
                }
            }
            else {
                textBuffer.setText(fieldValue.getValueText());
                encodeText(textBuffer);
            }
            int bare = 0;
            if (bareSingleColumn && this.getColumnCount() == 1) {
                bare = 1;
            }
            if (bare == 0 && fieldValue.getNameLength() > 0) {
                xml.appendChar('<');
                xml.appendText(fieldValue.getName());
                xml.appendChar('>');
            }
            xml.appendText(textBuffer.getText());
            if (bare == 0 && fieldValue.getNameLength() > 0) {
                xml.appendText("</");
                xml.appendText(fieldValue.getName());
                xml.appendChar('>');
            }
        }
        // Closes the group left open by the last column, if any.
        if (groupName.length() > 0) {
            xml.appendText("</" + groupName.getText() + ">");
        }
        return 0;
    }
    
    /**
     * Parses the given text as XML and loads this table's rows from the element at the table name
     * below the root path.
     */
    public int writeDocument(final TextBuffer textBuffer) {
        final XmlCursor parentCursor = new XmlCursor(null, new Object());
        parentCursor.setStandalone(true);
        parentCursor.loadXml(textBuffer.getText());
        this.writeToPath(parentCursor);
        return 0;
    }
    
    public int writeToPath(final XmlCursor xmlCursor) {
        return this.writeToPathWith(xmlCursor, false);
    }
    
    /**
     * Points the cursor at "/" plus the table name, for example /ITEMS, then fills the rows from
     * there.
     */
    public int writeToPathWith(final XmlCursor xmlCursor, final boolean structure) {
        final TextBuffer textBuffer = new TextBuffer();
        textBuffer.setText("/");
        textBuffer.appendText(this.getTableName());
        xmlCursor.setPath(textBuffer.toString());
        this.writePath(xmlCursor, structure, false);
        return 0;
    }
    
    /**
     * Loads rows from the cursor's current element. A null or empty element name means nothing was
     * found, and the table is left untouched. With structure the table is set to one row;
     * otherwise the row count becomes the element's child count and row i is read from the 1-based
     * positional path base/[i+1], for example /ITEMS/[1] and /ITEMS/[2].
     */
    private int writePath(final XmlCursor xmlCursor, final boolean structure, final boolean includeColumnStr) {
        if (StringUtil.isNullOrEmpty(xmlCursor.getElementName())) {
            return 0;
        }
        if (structure) {
            this.setRowCount(1);
            this.writeRowPath(xmlCursor, (ResultRow) this.m_vecResultRows.elementAt(0), includeColumnStr);
        }
        else {
            this.setRowCount(xmlCursor.getChildCount());
            final String m = xmlCursor.getPath();
            for (int i = 0; i < this.getRowCount(); ++i) {
                final ResultRow resultRow = (ResultRow) this.m_vecResultRows.elementAt(i);
                xmlCursor.setPath(m + "/[" + (i + 1) + "]");
                this.writeRowPath(xmlCursor, resultRow, includeColumnStr);
            }
        }
        return 0;
    }
    
    public int writeEnvelope(final SoapSession soapSession, final boolean includeColumnStr) {
        return this.writeEnvelopeBody(soapSession, false, includeColumnStr);
    }
    
    /**
     * Parses the session's response bytes as XML and reads the table from the first child of the
     * SOAP Body, at /Envelope/Body/[1]/ plus the table name.
     */
    public int writeEnvelopeBody(final SoapSession soapSession, final boolean structure, final boolean includeColumnStr) {
        final TextBuffer textBuffer;
        (textBuffer = new TextBuffer()).setText("/Envelope/Body/[1]/");
        textBuffer.appendText(this.getTableName());
        final XmlCursor xmlCursor;
        (xmlCursor = new XmlCursor(null, null)).loadXml(RfcValueConverter.bytesToString(soapSession.getResponseBytes()));
        xmlCursor.setPath(textBuffer.toString());
        this.writePath(xmlCursor, structure, includeColumnStr);
        return 0;
    }
    
    /**
     * Clears the row, then reads each column's value below the row element, descending into an
     * item child when one exists. Grouped columns are read under row/groupName/fieldName, the
     * others under row/fieldName.
     */
    private int writeRowPath(final XmlCursor xmlCursor, final ResultRow resultRow, final boolean includeColumnStr) {
        resultRow.clearValues();
        String rowPath = xmlCursor.getPath();
        if (xmlCursor.hasPath(rowPath + "/item")) {
            rowPath += "/item";
            xmlCursor.setPath(rowPath);
        }
        for (int i = 0; i < this.getColumnCount(); ++i) {
            final FieldValue fieldValue = (FieldValue) resultRow.getFields().elementAt(i);
            String groupPath = rowPath;
            if (this.getGroupLevel(i) > 0) {
                groupPath = rowPath + "/" + this.getGroupName(i);
                xmlCursor.setPath(groupPath);
            }
            // With one column and no child elements the value sits on the current element itself;
            // otherwise the cursor moves to the child named after the field.
            if (this.getColumnCount() != 1 || xmlCursor.getChildCount() != 0) {
                xmlCursor.setPath(groupPath + "/" + fieldValue.getName());
            }
            this.writeCell(xmlCursor, fieldValue, includeColumnStr);
        }
        return 0;
    }
    
    /**
     * Stores the text at the cursor into the field by type: type 4 is hex-decoded to raw bytes,
     * types 1 and 3 lose their '-' or ':' separators before a checked set, type 5 takes the whole
     * subtree serialized as XML, text types 0, 28, 29 and 30 are stored as text, and all others as
     * the text's raw bytes. includeColumnStr additionally keeps the cursor's text as the string
     * value.
     */
    private void writeCell(final XmlCursor xmlCursor, final FieldValue fieldValue, final boolean includeColumnStr) {
        final TextBuffer textBuffer;
        (textBuffer = new TextBuffer()).setText(xmlCursor.getValue());
        final int type = fieldValue.getType();
        if (type == 4) {
            textBuffer.decodeHex();
            fieldValue.setRawValueRange(textBuffer.getBytes(), 0, textBuffer.length());
        }
        else if (type == 1) {
            stripDashes(textBuffer);
            fieldValue.setValueTextChecked(textBuffer.getText(), textBuffer.length());
        }
        else if (type == 3) {
            stripColons(textBuffer);
            fieldValue.setValueTextChecked(textBuffer.getText(), textBuffer.length());
        }
        else if (type == 5) {
            textBuffer.setText(toXmlString(xmlCursor));
            fieldValue.setValueTextChecked(textBuffer.getText(), textBuffer.length());
        }
        else if (type == 0 || type == 29 || type == 28 || type == 30) {
            fieldValue.setValueText(textBuffer.getText());
        }
        else {
            fieldValue.setRawValueRange(textBuffer.getBytes(), 0, textBuffer.length());
        }
        if (includeColumnStr) {
            fieldValue.setStringValue(xmlCursor.getValue());
        }
    }
    
    /**
     * Rewrites the buffer in place without any '-' characters, so "1-2-3" becomes "123".
     */
    public static void stripDashes(final TextBuffer value) {
        final TextBuffer textBuffer = new TextBuffer();
        for (int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) != '-') {
                textBuffer.appendChar(value.charAt(i));
            }
        }
        value.setText(textBuffer.getText());
    }
    
    /**
     * Same as stripDashes, for ':' characters.
     */
    public static void stripColons(final TextBuffer value) {
        final TextBuffer textBuffer = new TextBuffer();
        for (int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) != ':') {
                textBuffer.appendChar(value.charAt(i));
            }
        }
        value.setText(textBuffer.getText());
    }
    
    /**
     * Serializes the cursor's element and its descendants as nested tags, visiting children by
     * 1-based position; a leaf contributes its value. An element A with leaf children B = x and C
     * = y gives <A><B>x</B><C>y</C></A>. The cursor is left on the last path visited.
     */
    public static String toXmlString(final XmlCursor xmlCursor) {
        final StringBuilder sb = new StringBuilder();
        final String elementName = xmlCursor.getElementName();
        sb.append("<");
        sb.append(elementName);
        sb.append(">");
        if (xmlCursor.getChildCount() == 0) {
            sb.append(xmlCursor.getValue());
        }
        else {
            final String basePath = xmlCursor.getPath();
            for (int i = 0; i < xmlCursor.getChildCount(); ++i) {
                xmlCursor.setPath(basePath + "/[" + (i + 1) + "]");
                sb.append(toXmlString(xmlCursor));
            }
        }
        sb.append("</");
        sb.append(elementName);
        sb.append(">");
        return sb.toString();
    }
    
    /**
     * Replaces the buffer's text in place with its form escaped by StringUtil.escapeXml.
     */
    public static void encodeText(final TextBuffer textBuffer) {
        final TextBuffer escaped = new TextBuffer();
        escaped.appendText(StringUtil.escapeXml(textBuffer.getText()));
        textBuffer.assign(escaped);
    }
    
    // number of bytes in the UTF-8 sequence that starts with the given lead byte
    public static int utf8SequenceLength(final char c) {
        // Only the low 8 bits count. The 4-byte test comes first because an F0 lead also matches
        // the 3-byte mask; for example 0xE2 gives 3 and 0xC3 gives 2, while a continuation byte
        // such as 0xA9 falls through to 1.
        final char leadByte = (char)(c & '\u00ff');
        if ((leadByte & '\u0080') == 0x0) {
            return 1;
        }
        if ((leadByte & '\u00f8') == 0xF0) {
            return 4;
        }
        if ((leadByte & '\u00e0') == 0xE0) {
            return 3;
        }
        if ((leadByte & '\u00c0') == 0xC0) {
            return 2;
        }
        return 1;
    }
}
