/*
 * Reads IDoc data from a stream, a file or an in-memory buffer, in either a fixed-width flat
 * layout or XML. It builds a tree of DataNode segments typed by the session's segment schemas and
 * forwards each parse event to an optional ImportListener. processInput and processString first
 * reset the parse state and resolve the working mode from the requested format, inspecting the
 * leading bytes when the format is automatic. They then dispatch to the flat line parser or to the
 * XML cursor walker. Flat input is split into lines in currentLine, and the segment tree is
 * emitted once per IDoc, while XML input emits events as its nodes are walked. After processInput,
 * setXPath selects a segment for the getters, and exportSchema writes an XSD for the control
 * record and the segment hierarchy.
 */
package DraleNix;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Extends IdocSession for the control record, segment types, root list, encoding and flags it uses
 * without declaring them. It implements ImportListener itself, so every event the parser raises
 * goes through one of its own forwarding methods.
 */
public class IdocImporter extends IdocSession implements ImportListener
{
    /**
     * Values accepted by setFormat. FORMAT_AUTO tells processInput and processString to choose the
     * mode from the leading bytes; the other two are copied into mode directly.
     */
    protected static final int FORMAT_FLAT = 0;
    protected static final int FORMAT_XML = 1;
    protected static final int FORMAT_AUTO = 2;
    /**
     * Codes carried by the RfcException thrown for each failure kind: a bad format value, a schema
     * file that cannot be created or opened, malformed input, empty input text, read or write
     * failures, and a path that does not resolve.
     */
    private static final int ERROR_FORMAT = 840;
    private static final int ERROR_FILE = 841;
    private static final int ERROR_PARSE = 842;
    private static final int ERROR_INPUT_NULL = 843;
    private static final int ERROR_IO = 844;
    private static final int ERROR_XPATH = 845;
    /**
     * Counts every character, line breaks included, that is fed to feedChar in the current run.
     * resetParse zeroes it, and the XML path never changes it.
     */
    private long charCount;
    /**
     * Format requested through setFormat; resetInput puts it back to FORMAT_FLAT, so automatic
     * detection must be asked for explicitly.
     */
    protected int format;
    /**
     * Format actually used by the current run, copied from format or set by detectEncoding.
     */
    protected int mode;
    /**
     * True during processInput and false during processString. When true, a control record must
     * come before any flat segment line or XML segment node, and XML input must contain an IDOC
     * element.
     */
    private boolean expectControlRecord;
    /**
     * Third input source, read only when neither a stream nor a file path is set.
     */
    private TextBuffer inputBytes = new TextBuffer();
    private FilePath filePath = new FilePath();
    /**
     * Holds the characters of the flat line being assembled. loadPeekBuffer also fills it with raw
     * leading bytes for format detection, so the parse methods clear it before reading real input.
     */
    private TextBuffer currentLine = new TextBuffer();
    /**
     * Set once a control record has been parsed for the current IDoc; flushLine uses it to
     * recognise an EDI_DC40 line that starts another IDoc.
     */
    protected boolean controlRecordFound;
    /**
     * Text of the last path accepted by setXPath, returned by getXPath.
     */
    private TextBuffer xpathText = new TextBuffer();
    /**
     * Highest-priority source. It is wrapped in a BufferedInputStream so that loadPeekBuffer can
     * mark it and rewind it.
     */
    private BufferedInputStream input = null;
    /**
     * Segment selected by the last successful setXPath. Relative paths resolve from it, and the
     * segment getters read from it.
     */
    private DataNode currentSegment;
    /**
     * Null when the constructor's listener object does not implement ImportListener, in which case
     * every forwarded event is dropped.
     */
    private ImportListener listener = null;

    /**
     * Both arguments go to IdocSession unchanged. The listener is kept here only if it has the
     * ImportListener type, and resetInput then puts every input and parse field in its starting
     * state.
     */
    public IdocImporter(final Object listener, final Object context) {
        super(listener, context);
        if (listener instanceof ImportListener) {
            this.listener = (ImportListener)listener;
        }
        this.resetInput();
    }

    /**
     * Each ImportListener method below forwards to the stored listener and does nothing when there
     * is none, so parsing runs the same way with or without a listener.
     */
    @Override
    public void writeStatus(final int contentType, final String contents) {
        if (this.listener != null) {
            this.listener.writeStatus(contentType, contents);
        }
    }

    @Override
    public void writeText(final String contents) {
        if (this.listener != null) {
            this.listener.writeText(contents);
        }
    }

    @Override
    public void onSegmentStart(final String segmentName, final String rawText) {
        if (this.listener != null) {
            this.listener.onSegmentStart(segmentName, rawText);
        }
    }

    @Override
    public void onSegmentEnd(final String tagName) {
        if (this.listener != null) {
            this.listener.onSegmentEnd(tagName);
        }
    }

    @Override
    public void reportPair(final String fieldName, final String value) {
        if (this.listener != null) {
            this.listener.reportPair(fieldName, value);
        }
    }

    @Override
    public void onControlRecord(final String contents) {
        if (this.listener != null) {
            this.listener.onControlRecord(contents);
        }
    }

    @Override
    public void writeMessage(final String message) {
        if (this.listener != null) {
            this.listener.writeMessage(message);
        }
    }

    @Override
    public void writeRow(final byte[] data, final String code, final String name, final String description, final boolean[] flags) {
        if (this.listener != null) {
            this.listener.writeRow(data, code, name, description, flags);
        }
    }

    @Override
    public void complete() {
        if (this.listener != null) {
            this.listener.complete();
        }
    }

    /**
     * Returns every source, flag and buffer to its starting state: no stream, no path, no bytes,
     * FORMAT_FLAT requested and FORMAT_AUTO as the unresolved mode. The current selection is
     * dropped, but xpathText keeps its old text.
     */
    private void resetInput() {
        this.input = null;
        this.controlRecordFound = false;
        this.expectControlRecord = true;
        this.charCount = 0L;
        this.format = FORMAT_FLAT;
        this.mode = FORMAT_AUTO;
        this.currentSegment = null;
        this.inputBytes.clear();
        this.filePath.clear();
        this.currentLine.clear();
    }

    /**
     * Returns null rather than an empty vector when setXPath has not selected a segment.
     */
    public Vector getSegmentFields() {
        if (this.currentSegment != null) {
            return this.currentSegment.getFields();
        }
        return null;
    }

    /**
     * Returns the partial flat line. It is empty between runs, because every run clears it at the
     * end.
     */
    public String getCurrentLine() {
        return this.currentLine.getText();
    }

    public long getCharCount() {
        return this.charCount;
    }

    /**
     * Returns 0 when no segment is selected.
     */
    public int getChildCount() {
        if (this.currentSegment != null) {
            return this.currentSegment.getChildCount();
        }
        return 0;
    }

    public String getXPath() {
        return this.xpathText.getText();
    }

    /**
     * Resolution and selection happen inside isValidPath, which updates currentSegment and
     * xpathText only on success. A path that does not resolve throws ERROR_XPATH and leaves the
     * previous selection in place. The return value is always 0.
     */
    public int setXPath(final String xpath) {
        if (!this.isValidPath(xpath)) {
            throw new RfcException(ERROR_XPATH, "Invalid XPath.");
        }
        return 0;
    }

    /**
     * Returns the empty string when nothing is selected.
     */
    public String getSegmentName() {
        if (this.currentSegment != null) {
            return this.currentSegment.getTagName();
        }
        return "";
    }

    public byte[] getInputBytes() {
        return this.inputBytes.getBytes();
    }

    /**
     * Replaces the byte source. Both loadPeekBuffer and the parsers read it only when no stream
     * and no file path are set.
     */
    public int setInputBytes(final byte[] data) {
        return this.inputBytes.setBytes(data);
    }

    public String getFilePath() {
        return this.filePath.getPath();
    }

    /**
     * A non-empty path drops any stream set earlier, because every parser tries the stream before
     * the path. An empty path leaves the stream in place.
     */
    public int setFilePath(final String filePath) {
        this.filePath.setPath(filePath);
        if (this.filePath.length() > 0) {
            this.input = null;
        }
        return 0;
    }

    public int getFormat() {
        return this.format;
    }

    /**
     * Rejects anything but the three FORMAT_ constants with ERROR_FORMAT. The new value takes
     * effect at the next processInput or processString.
     */
    public int setFormat(final int format) {
        if (format != FORMAT_FLAT && format != FORMAT_XML && format != FORMAT_AUTO) {
            throw new RfcException(ERROR_FORMAT, "Invalid import format value.");
        }
        this.format = format;
        return 0;
    }

    /**
     * Builds the whole schema in memory and writes it in a single call, replacing any existing
     * file content. The root element is named after the control record's IDoc type and wraps an
     * IDOC element, which holds the control record element followed by the nested segment
     * elements. Problems creating or opening the file raise ERROR_FILE, and write failures raise
     * ERROR_IO.
     */
    public void exportSchema(final String xsdFile) {
        final File file = new File(xsdFile);
        // A missing file is created first. createNewFile returns false when the file already
        // exists, and that result is treated as a failure here.
        if (!file.exists()) {
            boolean created = false;
            try {
                created = file.createNewFile();
            }
            catch (IOException ex) {
                throw new RfcException(ERROR_FILE, "Error creating file: " + ex.getMessage());
            }
            if (!created) {
                throw new RfcException(ERROR_FILE, "File creation failed.");
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The false flag opens the file for overwriting, not appending.
            fileOutputStream = new FileOutputStream(file, false);
        }
        catch (FileNotFoundException ex) {
            throw new RfcException(ERROR_FILE, "File not found.");
        }
        // Nothing is written until the text is complete, but the file was already truncated when
        // the stream above was opened.
        final TextBuffer sb = new TextBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
        sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:msprop=\"urn:schemas-microsoft-com:xml-msprop\" version=\"1.0\">\n");
        sb.append("<xsd:element name=\"");
        sb.append(this.controlRecord.getIdocType());
        sb.append("\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>");
        // The description is free text placed inside element content, so it is XML-escaped. Tag
        // names such as the IDoc type are inserted unescaped.
        sb.append(StringUtil.escapeXml(this.description.getText()));
        sb.append("</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:complexType>\n");
        sb.append("<xsd:sequence>\n");
        sb.append("<xsd:element name=\"IDOC\">\n");
        sb.append("<xsd:complexType>\n");
        sb.append("<xsd:sequence>\n");
        // The control record element comes first in the sequence, the same place processInput
        // requires a control record in the input.
        this.writeControlRecordSchema(sb);
        this.writeSegmentSchemas(sb);
        sb.append("</xsd:sequence>\n");
        // The IDOC element requires a BEGIN attribute whose only allowed value is 1.
        sb.append("<xsd:attribute name=\"BEGIN\" use=\"required\">\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:enumeration value=\"1\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:attribute>\n");
        sb.append("</xsd:complexType>\n");
        sb.append("</xsd:element>\n");
        sb.append("</xsd:sequence>\n");
        sb.append("</xsd:complexType>\n");
        sb.append("</xsd:element>\n");
        sb.append("</xsd:schema>\n");
        OutputStreamWriter outputStreamWriter;
        try {
            // Encodes with the utf8 charset alias, matching the encoding declared in the prolog
            // written at the start.
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf8");
            outputStreamWriter.write(sb.getText());
            outputStreamWriter.flush();
            // Closing the writer also closes the FileOutputStream beneath it.
            outputStreamWriter.close();
        }
        catch (IOException ex) {
            throw new RfcException(ERROR_IO, "Error when writing file: " + RfcException.messageOf(ex));
        }
    }

    /**
     * Discards the partial flat line; each run calls this when it ends.
     */
    public void clearCurrentLine() {
        this.currentLine.clear();
    }

    /**
     * Parses text passed in directly, not the configured sources. Control records are optional
     * here, so lines or nodes that come before any control record are accepted. With FORMAT_AUTO
     * the mode is chosen from the text itself. In flat mode, an empty string raises
     * ERROR_INPUT_NULL from feedBufferChars.
     */
    public void processString(final String text) {
        this.expectControlRecord = false;
        final TextBuffer sb = new TextBuffer();
        sb.setText(text);
        // resetParse runs before detection, so root segments and counters left by a previous call
        // are gone before anything new is added.
        this.resetParse();
        if (this.format == FORMAT_AUTO) {
            this.detectEncoding(sb);
        }
        else {
            this.mode = this.format;
        }
        if (this.mode == FORMAT_FLAT) {
            this.feedBuffer(sb);
        }
        else {
            this.parseXmlBuffer(sb);
            // The flat path reaches complete through finishInput, so only the XML path calls it
            // here.
            this.complete();
        }
        this.clearCurrentLine();
    }

    /**
     * Parses the configured source, trying the stream first, then the file path, then the bytes,
     * and requires a control record before any segment. With FORMAT_AUTO, the leading bytes are
     * first peeked into currentLine and inspected; the flat parser clears them before reading, and
     * the XML parser never reads currentLine.
     */
    public void processInput() {
        this.expectControlRecord = true;
        this.resetParse();
        if (this.format == FORMAT_AUTO) {
            this.loadPeekBuffer();
            this.detectEncoding(this.currentLine);
        }
        else {
            this.mode = this.format;
        }
        if (this.mode == FORMAT_FLAT) {
            this.parseSource();
        }
        else {
            this.parseXmlSource();
            this.complete();
        }
        // Selects the absolute path "/" after parsing, so the segment getters start at the root of
        // the tree. If the path does not resolve, ERROR_XPATH is thrown after all events have
        // already been sent.
        this.setXPath("/");
    }

    @Override
    public int reset() {
        this.resetInput();
        return super.reset();
    }

    /**
     * The wrapping gives loadPeekBuffer mark and reset support whatever stream is passed in.
     * Passing null clears the stream, so the file path or bytes are used instead. The parsers in
     * this class do not close the stream.
     */
    public void setInputStream(final InputStream inputStream) {
        this.input = ((inputStream == null) ? null : new BufferedInputStream(inputStream));
    }

    /**
     * Only segment types with an empty uri are written at this level. For the others, the uri
     * holds the parent segment's tag name, and writeSegmentSchema reaches them recursively through
     * findNextSegment.
     */
    private void writeSegmentSchemas(final TextBuffer sb) {
        for (int i = 0; i < this.segments.size(); ++i) {
            final DataNode child = (DataNode)this.segments.get(i);
            if (this.lengthOf(child.getUri()) == 0) {
                this.writeSegmentSchema(sb, child, i);
            }
        }
    }

    /**
     * Writes one segment element and its fields, then nests inside the same sequence every later
     * segment type whose uri equals this tag name. For types A (no parent), B (parent A), C
     * (parent B) and D (parent A) at indexes 0 to 3, A's element contains B, which contains C,
     * followed by D.
     */
    private void writeSegmentSchema(final TextBuffer sb, final DataNode segment, final int index) {
        // The offset is used as the maximum occurrence count, and zero or a negative value is
        // written as 1. An offset of 0 gives maxOccurs="1", and an offset of 99 gives
        // maxOccurs="99".
        int maxOccurs = segment.getOffset();
        if (maxOccurs <= 0) {
            maxOccurs = 1;
        }
        sb.append("<xsd:element name=\"");
        sb.append(segment.getTagName());
        sb.append("\" minOccurs=\"0\" maxOccurs=\"");
        sb.append(maxOccurs);
        sb.append("\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>");
        sb.append(StringUtil.escapeXml(segment.getLabel()));
        sb.append("</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:complexType>\n");
        sb.append("<xsd:sequence>\n");
        final Vector fields = segment.getFields();
        // Each field becomes an optional string element whose maxLength is the field's defined
        // length, so a field of length 10 accepts up to 10 characters.
        for (int i = 0; i < fields.size(); ++i) {
            final FieldDef fieldDef = (FieldDef)fields.get(i);
            sb.append("<xsd:element name=\"");
            sb.append(fieldDef.getName());
            sb.append("\" minOccurs=\"0\">\n");
            sb.append("<xsd:annotation>\n");
            sb.append("<xsd:documentation>");
            sb.append(StringUtil.escapeXml(fieldDef.getDescription()));
            sb.append("</xsd:documentation>\n");
            sb.append("</xsd:annotation>\n");
            sb.append("<xsd:simpleType>\n");
            sb.append("<xsd:restriction base=\"xsd:string\">\n");
            sb.append("<xsd:maxLength value=\"");
            sb.append(fieldDef.getLength());
            sb.append("\" />\n");
            sb.append("</xsd:restriction>\n");
            sb.append("</xsd:simpleType>\n");
            sb.append("</xsd:element>\n");
        }
        // Child segments are the later entries whose parent is this segment
        int start = index + 1;
        // The scan resumes one past each match, so every child is written once and in schema
        // order. A child listed before its parent is never reached, because the search starts
        // after the parent's index.
        int nextSegment;
        while ((nextSegment = this.findNextSegment(segment.getTagName(), start)) != -1) {
            this.writeSegmentSchema(sb, (DataNode)this.segments.get(nextSegment), nextSegment);
            start = nextSegment + 1;
        }
        sb.append("</xsd:sequence>\n");
        // Each segment element requires a SEGMENT attribute whose only allowed value is 1.
        sb.append("<xsd:attribute name=\"SEGMENT\" use=\"required\">\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:enumeration value=\"1\"/>\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:attribute>\n");
        sb.append("</xsd:complexType>\n");
        sb.append("</xsd:element>\n");
    }

    /**
     * Returns the first index at or after index whose segment uri equals segmentName. It returns
     * -1 for an empty name, for a start past the end, or when nothing matches.
     */
    private int findNextSegment(final String segmentName, final int index) {
        if (this.lengthOf(segmentName) == 0) {
            return -1;
        }
        if (index >= this.segments.size()) {
            return -1;
        }
        for (int i = index; i < this.segments.size(); ++i) {
            if (this.compareText(((DataNode)this.segments.get(i)).getUri(), segmentName) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the fixed schema of the control record. Its fields are listed in the same order as
     * the columns parseControlRecord reads, and each maxLength equals that column's width, for
     * example MANDT 3, DOCNUM 16, SNDLAD 70 and SERIAL 20. Only TABNAM, DIRECT, IDOCTYP, SNDPOR,
     * SNDPRT, SNDPRN, RCVPOR and RCVPRN lack minOccurs="0", so those eight are required.
     */
    private void writeControlRecordSchema(final TextBuffer sb) {
        sb.append("<xsd:element name=\"EDI_DC40\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>IDoc Control Record for Interface to External System</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:complexType>\n");
        sb.append("<xsd:sequence>\n");
        // TABNAM may hold only the literal EDI_DC40, the same text that marks control record lines
        // in flat input.
        sb.append("<xsd:element name=\"TABNAM\" type=\"xsd:string\" fixed=\"EDI_DC40\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Name of table structure</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"MANDT\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Client</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"3\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"DOCNUM\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>IDoc number</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"16\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"DOCREL\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>SAP Release for IDoc</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"4\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"STATUS\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Status of IDoc</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"2\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        // DIRECT is limited to the two values 1 and 2 instead of a maximum length.
        sb.append("<xsd:element name=\"DIRECT\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Direction</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:enumeration value=\"1\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Outbound</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("</xsd:enumeration>\n");
        sb.append("<xsd:enumeration value=\"2\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Inbound</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("</xsd:enumeration>\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"OUTMOD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Output mode</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"1\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"EXPRSS\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Overriding in inbound processing</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"1\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"TEST\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Test flag</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"1\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        // IDOCTYP and CIMTYP are fixed to the values in the current control record, so the schema
        // accepts only documents of this one type and extension.
        sb.append("<xsd:element name=\"IDOCTYP\" type=\"xsd:string\" fixed=\"");
        sb.append(this.controlRecord.getIdocType());
        sb.append("\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Name of basic type</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"CIMTYP\" minOccurs=\"0\" fixed=\"");
        sb.append(this.controlRecord.getExtension());
        sb.append("\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Extension (defined by customer)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"30\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"MESTYP\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Message type</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"30\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"MESCOD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Message code</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"3\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"MESFCT\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Message function</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"3\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"STD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>EDI standard, flag</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"1\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"STDVRS\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>EDI standard, version and release</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"6\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"STDMES\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>EDI message type</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"6\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SNDPOR\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Sender port (SAP System, external subsystem)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"10\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SNDPRT\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Partner type of sender</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"2\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SNDPFC\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Partner Function of Sender</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"2\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SNDPRN\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Partner Number of Sender</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"10\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SNDSAD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Sender address (SADR)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"21\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SNDLAD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Logical address of sender</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"70\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"RCVPOR\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Receiver port</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"10\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"RCVPRT\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Partner Type of receiver</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"2\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"RCVPFC\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Partner function of recipient</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"2\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"RCVPRN\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Partner number of recipient</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"10\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"RCVSAD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Recipient address (SADR)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"21\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"RCVLAD\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Logical address of recipient</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"70\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"CREDAT\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Created on</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"8\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"CRETIM\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Time Created</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"6\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"REFINT\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Transmission file (EDI Interchange)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"14\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"REFGRP\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Message group (EDI Message Group)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"14\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"REFMES\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Message (EDI Message)</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"14\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"ARCKEY\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Key for external message archive</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"70\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        sb.append("<xsd:element name=\"SERIAL\" minOccurs=\"0\">\n");
        sb.append("<xsd:annotation>\n");
        sb.append("<xsd:documentation>Serialization</xsd:documentation>\n");
        sb.append("</xsd:annotation>\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:maxLength value=\"20\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:element>\n");
        // The control record element carries the same required SEGMENT attribute as the segment
        // elements.
        sb.append("</xsd:sequence>\n");
        sb.append("<xsd:attribute name=\"SEGMENT\" use=\"required\">\n");
        sb.append("<xsd:simpleType>\n");
        sb.append("<xsd:restriction base=\"xsd:string\">\n");
        sb.append("<xsd:enumeration value=\"1\" />\n");
        sb.append("</xsd:restriction>\n");
        sb.append("</xsd:simpleType>\n");
        sb.append("</xsd:attribute>\n");
        sb.append("</xsd:complexType>\n");
        sb.append("</xsd:element>\n");
    }

    /**
     * Clears what a run builds: the root segments, the partial line, the character count and the
     * control record flag. The mode, the sources and the control record's field values are kept;
     * those field values are replaced by the next control record parsed.
     */
    private void resetParse() {
        this.clearRootSegments();
        this.currentLine.clear();
        this.charCount = 0L;
        this.controlRecordFound = false;
    }

    /**
     * Picks the flat source in the same order as parseXmlSource: stream, then file path, then byte
     * buffer. currentLine is cleared before reading because it may still hold bytes peeked for
     * format detection.
     */
    private void parseSource() {
        if (this.input != null) {
            if (this.currentLine.length() > 0) {
                this.currentLine.clear();
            }
            this.parseInputStream();
        }
        else if (this.filePath.length() > 0) {
            this.currentLine.clear();
            this.parseFile();
        }
        else {
            this.currentLine.clear();
            this.feedBuffer(this.inputBytes);
        }
        // Drops any leftover text; finishInput has already flushed the last line.
        this.clearCurrentLine();
    }

    /**
     * Always finishes, so the last line is flushed and the segments are emitted.
     */
    private void feedBuffer(final TextBuffer sb) {
        this.feedBufferChars(sb, true);
    }

    /**
     * Throws ERROR_INPUT_NULL for an empty buffer before counting anything. reportProgress runs
     * whenever i is a multiple of 10000, that is at the first character and then at 10000, 20000
     * and so on, so a 25000-character buffer reports three times.
     */
    private void feedBufferChars(final TextBuffer sb, final boolean finish) {
        if (sb.length() == 0) {
            throw new RfcException(ERROR_INPUT_NULL, "InputData is null.");
        }
        for (int i = 0; i < sb.length(); ++i) {
            ++this.charCount;
            this.feedChar(sb.charAt(i));
            if (i % 10000 == 0) {
                this.reportProgress();
            }
        }
        if (finish) {
            this.finishInput();
        }
    }

    /**
     * Decodes the stream with the session's encoding in chunks of 10000 characters and reports
     * progress after each chunk. An unknown encoding name raises UnsupportedEncodingException when
     * the reader is built, and it is rethrown as ERROR_IO like any read failure.
     */
    private void parseInputStream() {
        if (this.input == null) {
            throw new RfcException(ERROR_IO, "InputStream is null.");
        }
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(this.input, this.encoding.getText());
            final char[] cbuf = new char[10000];
            int i = 0;
            // read returns -1 at the end of the stream, which stops the loop; finishInput then
            // handles a last line that has no terminator.
            while ((i = inputStreamReader.read(cbuf, 0, cbuf.length)) > 0) {
                for (int j = 0; j < i; ++j) {
                    ++this.charCount;
                    this.feedChar(cbuf[j]);
                }
                this.reportProgress();
            }
            this.finishInput();
        }
        catch (UnsupportedEncodingException ex) {
            throw new RfcException(ex, ERROR_IO, RfcException.messageOf(ex));
        }
        catch (IOException ex) {
            throw new RfcException(ex, ERROR_IO, RfcException.messageOf(ex));
        }
    }

    /**
     * Runs the same chunked loop as parseInputStream, but opens the reader from the file path
     * through PropertyUtil.openReader with the session's encoding. Once opened, the reader is
     * closed in the finally block, and errors from close are ignored.
     */
    private void parseFile() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = PropertyUtil.openReader(new FileInputStream(this.filePath.getPath()), this.encoding.getText());
            final char[] cbuf = new char[10000];
            int i = 0;
            while ((i = bufferedReader.read(cbuf, 0, cbuf.length)) > 0) {
                for (int j = 0; j < i; ++j) {
                    ++this.charCount;
                    this.feedChar(cbuf[j]);
                }
                this.reportProgress();
            }
            this.finishInput();
        }
        catch (IOException ex) {
            throw new RfcException(ex, ERROR_IO, RfcException.messageOf(ex));
        }
        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (Exception ex) {}
            }
        }
    }

    /**
     * Either kind of line break ends the current line, so CR LF causes one real flush and one
     * empty flush, which flushLine ignores. For "A\r\nB", line A is parsed, the empty line is
     * skipped, and B waits in currentLine for the next break or for finishInput.
     */
    private void feedChar(final char c) {
        if (c == '\r' || c == '\n') {
            this.flushLine();
        }
        else {
            this.currentLine.append(c);
        }
    }

    /**
     * Flushes a last line that had no terminator, then emits the tree of the current IDoc and
     * signals completion.
     */
    private void finishInput() {
        this.flushLine();
        this.writeSegments();
        this.complete();
    }

    /**
     * Empty lines are ignored. Each other line is parsed as a control record or as a segment, then
     * currentLine is cleared so the next character starts a new line.
     */
    private void flushLine() {
        if (this.currentLine.length() > 0) {
            // A new control record starts the next IDoc
            if (this.controlRecordFound && this.currentLine.startsWith("EDI_DC40")) {
                this.writeSegments();
                this.complete();
                this.clearRootSegments();
                this.controlRecordFound = false;
            }
            // An EDI_DC40 line reaches parseControlRecord in both branches, because the block
            // above has already reset controlRecordFound. The only difference is that when a
            // control record is required, parseSegmentLine throws if a segment line comes first.
            if (this.expectControlRecord) {
                if (!this.controlRecordFound && this.currentLine.startsWith("EDI_DC40")) {
                    this.parseControlRecord();
                }
                else {
                    this.parseSegmentLine();
                }
            }
            else if (this.currentLine.startsWith("EDI_DC40")) {
                this.parseControlRecord();
            }
            else {
                this.parseSegmentLine();
            }
            this.currentLine.clear();
        }
    }

    /**
     * Splits a flat segment line into its fixed-width header and data, builds a typed DataNode
     * from it, and attaches that node to the tree by parent number. The segment name must exist in
     * the session's schema, or ERROR_PARSE is thrown with the name in the message.
     */
    private void parseSegmentLine() {
        if (this.expectControlRecord && !this.controlRecordFound) {
            throw new RfcException(ERROR_PARSE, "Control Record not found at the first line.");
        }
        // Padding to 63 characters keeps every header extraction below inside the line. A
        // 40-character line gains 23 spaces and has empty segment data.
        while (this.currentLine.length() < 63) {
            this.currentLine.append(' ');
        }
        // Fixed-width segment header; the segment data starts at column 63
        final TextBuffer segmentName = new TextBuffer();
        final TextBuffer client = new TextBuffer();
        final TextBuffer docNumber = new TextBuffer();
        final TextBuffer segmentNumber = new TextBuffer();
        final TextBuffer parentNumber = new TextBuffer();
        final TextBuffer hierarchyLevel = new TextBuffer();
        final TextBuffer segmentData = new TextBuffer();
        // Header columns are: name 0 to 29, client 30 to 32, document number 33 to 48, segment
        // number 49 to 54, parent number 55 to 60 and hierarchy level 61 to 62. extractField trims
        // each one.
        this.extractField(0, 30, segmentName);
        this.extractField(30, 3, client);
        this.extractField(33, 16, docNumber);
        this.extractField(49, 6, segmentNumber);
        this.extractField(55, 6, parentNumber);
        this.extractField(61, 2, hierarchyLevel);
        segmentData.setText(this.currentLine.getText());
        segmentData.deleteFirst(63);
        // The trimmed name is looked up among the segment types held by the session.
        final DataNode segmentType = this.findSegmentType(segmentName.getText());
        if (segmentType == null) {
            final TextBuffer message = new TextBuffer();
            message.append("Invalid segment name, not found in IDoc type schema, segment name: ");
            message.append(segmentName.getText());
            message.append(".");
            throw new RfcException(ERROR_PARSE, message.getText());
        }
        // A fresh node receives a copy of the type's definition, then this line's raw text,
        // segment number and data.
        final DataNode segment = new DataNode();
        segmentType.copyTo(segment);
        segment.setRawText(this.currentLine.getText());
        segment.setValue(segmentNumber.getText());
        // The session's flags for non-Unicode characters and leading whitespace are set before
        // unformat is given the text after column 63.
        segment.setMultiByte(this.fixNonUnicodeChar);
        segment.setRightAligned(this.preserveStartWs);
        segment.unformat(segmentData);
        // A parent number of 000000 marks a top-level segment. A parent number that
        // findSegmentByPath cannot match also makes the segment a root instead of failing.
        if (parentNumber.equalsText("000000")) {
            this.addRootSegment(segment);
        }
        else {
            final DataNode segmentByPath = this.findSegmentByPath(parentNumber.getText());
            if (segmentByPath == null) {
                this.addRootSegment(segment);
            }
            else {
                segmentByPath.addChild(segment);
            }
        }
    }

    /**
     * Pads the line to 524 characters, then cuts 36 adjoining fixed columns into the control
     * record, from TABNAM at 0 to 9 through SERIAL at 504 to 523. A 300-character line gains 224
     * spaces, so every field from RCVLAD on comes out empty after trimming.
     */
    private void parseControlRecord() {
        if (this.currentLine.startsWith("EDI_DC40")) {
            int length = this.currentLine.length();
            // length++ compares before it increments, so exactly 524 minus the original length
            // spaces are added, and a line of 524 characters or more is left unchanged.
            while (length++ < 524) {
                this.currentLine.append(' ');
            }
            // One buffer is reused for every field, because extractField overwrites its text each
            // time.
            final TextBuffer sb = new TextBuffer();
            this.extractField(0, 10, sb);
            this.controlRecord.setTabnam(sb.getText());
            this.extractField(10, 3, sb);
            this.controlRecord.setMandt(sb.getText());
            this.extractField(13, 16, sb);
            this.controlRecord.setDocnum(sb.getText());
            this.extractField(29, 4, sb);
            this.controlRecord.setDocrel(sb.getText());
            this.extractField(33, 2, sb);
            this.controlRecord.setStatus(sb.getText());
            this.extractField(35, 1, sb);
            this.controlRecord.setDirect(sb.getText());
            this.extractField(36, 1, sb);
            this.controlRecord.setOutmod(sb.getText());
            this.extractField(37, 1, sb);
            this.controlRecord.setExprss(sb.getText());
            this.extractField(38, 1, sb);
            this.controlRecord.setTest(sb.getText());
            this.extractField(39, 30, sb);
            this.controlRecord.setIdoctyp(sb.getText());
            this.extractField(69, 30, sb);
            this.controlRecord.setCimtyp(sb.getText());
            this.extractField(99, 30, sb);
            this.controlRecord.setMestyp(sb.getText());
            this.extractField(129, 3, sb);
            this.controlRecord.setMescod(sb.getText());
            this.extractField(132, 3, sb);
            this.controlRecord.setMesfct(sb.getText());
            this.extractField(135, 1, sb);
            this.controlRecord.setStd(sb.getText());
            this.extractField(136, 6, sb);
            this.controlRecord.setStdvrs(sb.getText());
            this.extractField(142, 6, sb);
            this.controlRecord.setStdmes(sb.getText());
            this.extractField(148, 10, sb);
            this.controlRecord.setSndpor(sb.getText());
            this.extractField(158, 2, sb);
            this.controlRecord.setSndprt(sb.getText());
            this.extractField(160, 2, sb);
            this.controlRecord.setSndpfc(sb.getText());
            this.extractField(162, 10, sb);
            this.controlRecord.setSndprn(sb.getText());
            this.extractField(172, 21, sb);
            this.controlRecord.setSndsad(sb.getText());
            this.extractField(193, 70, sb);
            this.controlRecord.setSndlad(sb.getText());
            this.extractField(263, 10, sb);
            this.controlRecord.setRcvpor(sb.getText());
            this.extractField(273, 2, sb);
            this.controlRecord.setRcvprt(sb.getText());
            this.extractField(275, 2, sb);
            this.controlRecord.setRcvpfc(sb.getText());
            this.extractField(277, 10, sb);
            this.controlRecord.setRcvprn(sb.getText());
            this.extractField(287, 21, sb);
            this.controlRecord.setRcvsad(sb.getText());
            this.extractField(308, 70, sb);
            this.controlRecord.setRcvlad(sb.getText());
            this.extractField(378, 8, sb);
            this.controlRecord.setCredat(sb.getText());
            this.extractField(386, 6, sb);
            this.controlRecord.setCretim(sb.getText());
            this.extractField(392, 14, sb);
            this.controlRecord.setRefint(sb.getText());
            this.extractField(406, 14, sb);
            this.controlRecord.setRefgrp(sb.getText());
            this.extractField(420, 14, sb);
            this.controlRecord.setRefmes(sb.getText());
            this.extractField(434, 70, sb);
            this.controlRecord.setArckey(sb.getText());
            this.extractField(504, 20, sb);
            this.controlRecord.setSerial(sb.getText());
            this.onControlRecord(this.currentLine.getText());
            // Marks the IDoc as started, so the next EDI_DC40 line will close it in flushLine.
            this.controlRecordFound = true;
        }
    }

    /**
     * Copies the whole line, keeps the columns from start up to start + length, and trims the
     * result. Callers pad the line first so the range never runs past its end; trimming then
     * removes that padding from short values.
     */
    private void extractField(final int start, final int length, final TextBuffer sb) {
        sb.setText(this.currentLine.getText());
        sb.substring(start, start + length);
        sb.trim();
    }

    /**
     * Emits the tree in root order, each root depth-first through writeSegmentPlain. Only flat
     * input uses this, since the XML walker reports its events while it parses.
     */
    private void writeSegments() {
        for (int i = 0; i < this.getRootCount(); ++i) {
            this.writeSegmentPlain(this.getRootSegment(i));
        }
    }

    /**
     * Reports a start event with the stored raw line, then a pair for each field with a non-empty
     * value, then the children in the order they were added, then the end event.
     */
    private void writeSegmentPlain(final DataNode dataNode) {
        this.onSegmentStart(dataNode.getTagName(), dataNode.getRawText());
        final Vector fields = dataNode.getFields();
        for (int i = 0; i < fields.size(); ++i) {
            final FieldDef fieldDef = (FieldDef)fields.get(i);
            if (this.lengthOf(fieldDef.getValue()) != 0) {
                this.reportPair(fieldDef.getName(), fieldDef.getValue());
            }
        }
        for (int j = 0; j < dataNode.getChildCount(); ++j) {
            this.writeSegmentPlain(dataNode.getChild(j));
        }
        this.onSegmentEnd(dataNode.getTagName());
    }

    /**
     * Parses XML text passed to processString; the cursor is set to lenient before any text is
     * loaded.
     */
    private void parseXmlBuffer(final TextBuffer sb) {
        final XmlCursor xmlCursor = new XmlCursor(null, this);
        xmlCursor.initialize();
        xmlCursor.setLenient(true);
        this.parseXmlText(xmlCursor, sb);
        this.clearCurrentLine();
    }

    /**
     * Picks the XML source in the same order as parseSource: stream, then file path, then bytes.
     */
    private void parseXmlSource() {
        final XmlCursor xmlCursor = new XmlCursor(null, this);
        xmlCursor.initialize();
        xmlCursor.setLenient(true);
        if (this.input != null) {
            if (this.currentLine.length() > 0) {
                this.currentLine.clear();
            }
            this.parseXmlStream(xmlCursor);
        }
        else if (this.filePath.length() > 0) {
            this.parseXmlFile(xmlCursor);
        }
        else {
            this.parseXmlText(xmlCursor, this.inputBytes);
        }
        this.clearCurrentLine();
    }

    /**
     * Throws ERROR_IO when no stream is set. The cursor reads from the buffered stream, which
     * loadPeekBuffer rewound with reset after peeking.
     */
    private void parseXmlStream(final XmlCursor xmlCursor) {
        if (this.input == null) {
            throw new RfcException(ERROR_IO, "InputStream is null.");
        }
        xmlCursor.loadStream(this.input);
        this.parseIdocs(xmlCursor);
    }

    private void parseXmlFile(final XmlCursor xmlCursor) {
        xmlCursor.loadFile(this.filePath.getPath());
        this.parseIdocs(xmlCursor);
    }

    /**
     * The byte buffer is handed to the cursor in its text form.
     */
    private void parseXmlText(final XmlCursor xmlCursor, final TextBuffer sb) {
        xmlCursor.loadText(sb.getText());
        this.parseIdocs(xmlCursor);
    }

    /**
     * Selects the document root and asks findSegmentPath for the path of an IDOC element, starting
     * from the root's name. Both callers treat an sb that is still empty afterwards as meaning no
     * IDOC element was found.
     */
    private void findIdocRoot(final XmlCursor xmlCursor, final TextBuffer sb) {
        final TextBuffer rootName = new TextBuffer();
        xmlCursor.selectPath("/");
        rootName.setText(xmlCursor.getRootName());
        this.findSegmentPath(xmlCursor, "IDOC", rootName.getText(), 1, sb);
    }

    /**
     * processInput insists on an IDOC element, while processString also accepts a document whose
     * root is a control record or a single segment.
     */
    private void parseIdocs(final XmlCursor xmlCursor) {
        if (this.expectControlRecord) {
            this.parseSchemaControl(xmlCursor, "");
        }
        else {
            this.parseIdocNodes(xmlCursor);
        }
    }

    /**
     * When an IDOC element exists, its children are parsed as they are in processInput. Otherwise
     * the root node is read at "/" plus its name: EDI_DC40 becomes the control record, and any
     * other name is parsed as one root segment together with its nested segments.
     */
    private void parseIdocNodes(final XmlCursor xmlCursor) {
        final TextBuffer sb = new TextBuffer();
        this.findIdocRoot(xmlCursor, sb);
        if (sb.length() > 0) {
            this.parseSchemaControl(xmlCursor, sb.getText());
        }
        else {
            sb.setText("/");
            xmlCursor.selectPath(sb.getText());
            // compareText decides the match here, while parseSchemaControl uses equalsIgnoreCase.
            if (this.compareText(xmlCursor.getNodeName(), "EDI_DC40") == 0) {
                sb.append("EDI_DC40");
                this.parseControlNode(xmlCursor, sb.getText());
            }
            else {
                final DataNode rootSegment = new DataNode();
                sb.append(xmlCursor.getNodeName());
                this.parseSegmentNode(xmlCursor, sb.getText(), rootSegment);
                this.addRootSegment(rootSegment);
            }
        }
    }

    /**
     * Walks the children of the IDOC element, addressed as the base path plus "/[j]" with j
     * counting from 1, so the base "/X/IDOC" gives "/X/IDOC/[1]", "/X/IDOC/[2]" and so on. Each
     * EDI_DC40 child, compared ignoring case, fills the control record, and every other child
     * becomes a root segment. In processInput the control record must come first, because
     * parseSegmentNode throws until one has been seen.
     */
    private void parseSchemaControl(final XmlCursor xmlCursor, final String path) {
        final TextBuffer sb = new TextBuffer();
        if (this.lengthOf(path) == 0) {
            this.findIdocRoot(xmlCursor, sb);
            if (sb.length() == 0) {
                throw new RfcException(ERROR_PARSE, "Invalid IDOC data, can't find IDOC xml tag.");
            }
        }
        else {
            sb.setText(path);
        }
        // Remembered so sb can be cut back to the base path before each child index is appended.
        final int baseLength = sb.length();
        xmlCursor.selectPath(sb.getText());
        final int length = xmlCursor.getChildCount();
        for (int j = 1; j <= length; ++j) {
            final TextBuffer nodeName = new TextBuffer();
            sb.setLength(baseLength);
            sb.append("/[");
            sb.append(j);
            sb.append("]");
            xmlCursor.selectPath(sb.getText());
            nodeName.setText(xmlCursor.getNodeName());
            if (nodeName.equalsIgnoreCase("EDI_DC40")) {
                this.parseControlNode(xmlCursor, sb.getText());
            }
            else {
                final DataNode rootSegment = new DataNode();
                this.parseSegmentNode(xmlCursor, sb.getText(), rootSegment);
                this.addRootSegment(rootSegment);
            }
        }
    }

    /**
     * Reads each child of the control node as a field name and value, then selects the node itself
     * again so its XContents property can be passed to onControlRecord.
     */
    private void parseControlNode(final XmlCursor xmlCursor, final String path) {
        final TextBuffer sb = new TextBuffer();
        sb.setText(path);
        xmlCursor.selectPath(sb.getText());
        final int baseLength = sb.length();
        for (int i = 1, length = xmlCursor.getChildCount(); i <= length; ++i) {
            sb.setLength(baseLength);
            sb.append("/[");
            sb.append(i);
            sb.append("]");
            xmlCursor.selectPath(sb.getText());
            this.setControlField(xmlCursor.getNodeName(), xmlCursor.getNodeValue());
        }
        sb.setLength(baseLength);
        xmlCursor.selectPath(sb.getText());
        this.onControlRecord(xmlCursor.getProperty("XContents"));
        // No earlier IDoc is closed here, so every control node in one document updates the same
        // control record and adds to the same root list.
        this.controlRecordFound = true;
    }

    /**
     * Assigns value to the control record field whose name matches through compareText. Any name
     * outside the 36 listed is ignored.
     */
    private void setControlField(final String name, final String value) {
        if (this.compareText(name, "TABNAM") == 0) {
            this.controlRecord.setTabnam(value);
        }
        else if (this.compareText(name, "MANDT") == 0) {
            this.controlRecord.setMandt(value);
        }
        else if (this.compareText(name, "DOCNUM") == 0) {
            this.controlRecord.setDocnum(value);
        }
        else if (this.compareText(name, "DOCREL") == 0) {
            this.controlRecord.setDocrel(value);
        }
        else if (this.compareText(name, "STATUS") == 0) {
            this.controlRecord.setStatus(value);
        }
        else if (this.compareText(name, "DIRECT") == 0) {
            this.controlRecord.setDirect(value);
        }
        else if (this.compareText(name, "OUTMOD") == 0) {
            this.controlRecord.setOutmod(value);
        }
        else if (this.compareText(name, "EXPRSS") == 0) {
            this.controlRecord.setExprss(value);
        }
        else if (this.compareText(name, "TEST") == 0) {
            this.controlRecord.setTest(value);
        }
        else if (this.compareText(name, "IDOCTYP") == 0) {
            this.controlRecord.setIdoctyp(value);
        }
        else if (this.compareText(name, "CIMTYP") == 0) {
            this.controlRecord.setCimtyp(value);
        }
        else if (this.compareText(name, "MESTYP") == 0) {
            this.controlRecord.setMestyp(value);
        }
        else if (this.compareText(name, "MESCOD") == 0) {
            this.controlRecord.setMescod(value);
        }
        else if (this.compareText(name, "MESFCT") == 0) {
            this.controlRecord.setMesfct(value);
        }
        else if (this.compareText(name, "STD") == 0) {
            this.controlRecord.setStd(value);
        }
        else if (this.compareText(name, "STDVRS") == 0) {
            this.controlRecord.setStdvrs(value);
        }
        else if (this.compareText(name, "STDMES") == 0) {
            this.controlRecord.setStdmes(value);
        }
        else if (this.compareText(name, "SNDPOR") == 0) {
            this.controlRecord.setSndpor(value);
        }
        else if (this.compareText(name, "SNDPRT") == 0) {
            this.controlRecord.setSndprt(value);
        }
        else if (this.compareText(name, "SNDPFC") == 0) {
            this.controlRecord.setSndpfc(value);
        }
        else if (this.compareText(name, "SNDPRN") == 0) {
            this.controlRecord.setSndprn(value);
        }
        else if (this.compareText(name, "SNDSAD") == 0) {
            this.controlRecord.setSndsad(value);
        }
        else if (this.compareText(name, "SNDLAD") == 0) {
            this.controlRecord.setSndlad(value);
        }
        else if (this.compareText(name, "RCVPOR") == 0) {
            this.controlRecord.setRcvpor(value);
        }
        else if (this.compareText(name, "RCVPRT") == 0) {
            this.controlRecord.setRcvprt(value);
        }
        else if (this.compareText(name, "RCVPFC") == 0) {
            this.controlRecord.setRcvpfc(value);
        }
        else if (this.compareText(name, "RCVPRN") == 0) {
            this.controlRecord.setRcvprn(value);
        }
        else if (this.compareText(name, "RCVSAD") == 0) {
            this.controlRecord.setRcvsad(value);
        }
        else if (this.compareText(name, "RCVLAD") == 0) {
            this.controlRecord.setRcvlad(value);
        }
        else if (this.compareText(name, "CREDAT") == 0) {
            this.controlRecord.setCredat(value);
        }
        else if (this.compareText(name, "CRETIM") == 0) {
            this.controlRecord.setCretim(value);
        }
        else if (this.compareText(name, "REFINT") == 0) {
            this.controlRecord.setRefint(value);
        }
        else if (this.compareText(name, "REFGRP") == 0) {
            this.controlRecord.setRefgrp(value);
        }
        else if (this.compareText(name, "REFMES") == 0) {
            this.controlRecord.setRefmes(value);
        }
        else if (this.compareText(name, "ARCKEY") == 0) {
            this.controlRecord.setArckey(value);
        }
        else if (this.compareText(name, "SERIAL") == 0) {
            this.controlRecord.setSerial(value);
        }
    }

    /**
     * Fills dataNode from the XML node at path and recurses into nested segments, reporting start,
     * pair and end events along the way. The node name, after DataNode.dotToSlash, must be a known
     * segment type, or ERROR_PARSE is thrown; in processInput a control record must already have
     * been read.
     */
    private void parseSegmentNode(final XmlCursor xmlCursor, final String path, final DataNode dataNode) {
        if (this.expectControlRecord && !this.controlRecordFound) {
            throw new RfcException(ERROR_PARSE, "Control Record not found at the first xml node.");
        }
        final TextBuffer sb = new TextBuffer();
        final int pathLength = this.lengthOf(path);
        final TextBuffer nodeName = new TextBuffer();
        sb.setText(path);
        xmlCursor.selectPath(sb.getText());
        nodeName.setText(xmlCursor.getNodeName());
        DataNode.dotToSlash(nodeName);
        final DataNode segmentType = this.findSegmentType(nodeName.getText());
        if (segmentType == null) {
            final TextBuffer message = new TextBuffer();
            message.append("Invalid segment name, not found in IDoc type schema, segment name: ");
            message.append(xmlCursor.getNodeName());
            message.append(".");
            throw new RfcException(ERROR_PARSE, message.getText());
        }
        segmentType.copyTo(dataNode);
        // The start event is sent before any children are read, so the events of nested segments
        // arrive between this segment's start and end.
        this.onSegmentStart(dataNode.getTagName(), xmlCursor.getProperty("XContents"));
        final int i = xmlCursor.getChildCount();
        for (int j = 1; j <= i; ++j) {
            sb.setLength(pathLength);
            sb.append("/[");
            sb.append(j);
            sb.append("]");
            xmlCursor.selectPath(sb.getText());
            nodeName.setText(xmlCursor.getNodeName());
            DataNode.dotToSlash(nodeName);
            // A child node is either a field of this segment or a nested segment
            final FieldDef field = dataNode.findField(nodeName.getText());
            DataNode childType;
            // A name that matches a field of this segment is always treated as that field, even if
            // a segment type has the same name; only otherwise is it looked up as a segment type.
            if (field == null) {
                childType = this.findSegmentType(nodeName.getText());
            }
            else {
                childType = null;
            }
            if (childType == null) {
                // Empty values are skipped entirely, neither stored nor reported. A value whose
                // name matches no field and no segment type still goes to setFieldValue. The
                // reported name is the raw XML name, not its dotToSlash form.
                if (this.lengthOf(xmlCursor.getNodeValue()) > 0) {
                    if (field != null) {
                        field.setValue(xmlCursor.getNodeValue());
                    }
                    else {
                        dataNode.setFieldValue(nodeName.getText(), xmlCursor.getNodeValue());
                    }
                    this.reportPair(xmlCursor.getNodeName(), xmlCursor.getNodeValue());
                }
            }
            else {
                // The child is attached only after its whole subtree has been parsed.
                final DataNode child = new DataNode();
                childType.copyTo(child);
                this.parseSegmentNode(xmlCursor, sb.getText(), child);
                dataNode.addChild(child);
            }
        }
        this.onSegmentEnd(dataNode.getTagName());
    }

    /**
     * Rejects an empty path and "." outright. Otherwise a path that resolves becomes the new
     * selection and its text is stored, while a path that does not resolve changes nothing.
     */
    private boolean isValidPath(final String path) throws RfcException {
        if (this.lengthOf(path) == 0 || this.compareText(path, ".") == 0) {
            return false;
        }
        final DataNode segment = this.resolvePath(path);
        if (segment != null) {
            this.currentSegment = segment;
            this.xpathText.setText(path);
        }
        return segment != null;
    }

    /**
     * Walks the tree one step at a time with DataNode.select, starting from rootSegment for
     * absolute paths and from currentSegment for relative ones. It returns null as soon as a step
     * fails or when there is no start node, so a relative path used before any selection resolves
     * to null.
     */
    private DataNode resolvePath(final String path) {
        boolean rooted = false;
        final TextBuffer sb = new TextBuffer();
        sb.append(path);
        // Absolute paths are resolved from the root segment
        if (sb.startsWith("/")) {
            // An absolute "/A/B" becomes "root/A/B", and the rooted flag is passed to every select
            // call.
            rooted = true;
            final TextBuffer rootedPath = new TextBuffer();
            rootedPath.append("root");
            rootedPath.append(sb.getText());
            sb.copyFrom(rootedPath);
        }
        DataNode dataNode = null;
        if (rooted) {
            dataNode = this.rootSegment;
        }
        else {
            dataNode = this.currentSegment;
        }
        final PathTokenizer pathTokenizer = new PathTokenizer();
        // The path is split on "/" and the tokenizer is handed to select. The loop ends when no
        // tokens are left or a step returns null.
        pathTokenizer.tokenize(sb.getText(), sb.length(), "/");
        while (pathTokenizer.hasNext() && dataNode != null) {
            dataNode = dataNode.select(pathTokenizer, rooted);
        }
        return dataNode;
    }

    /**
     * Loads up to 4096 leading bytes of the current source into currentLine for detectEncoding
     * without consuming any input. A stream is marked and rewound, a file is opened separately and
     * then closed, and the byte buffer is only read.
     */
    private void loadPeekBuffer() {
        if (this.input != null) {
            try {
                // The mark limit of 4097 is larger than the 4096 bytes read, so reset can still
                // return to the mark.
                this.input.mark(4097);
                final byte[] buffer = new byte[4096];
                this.currentLine.appendBytes(buffer, this.input.read(buffer, 0, buffer.length));
                this.input.reset();
            }
            catch (IOException ex) {
                throw new RfcException(ex, ERROR_IO, RfcException.messageOf(ex));
            }
        }
        else if (this.filePath.length() > 0) {
            InputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(this.filePath.getPath());
                final byte[] buffer = new byte[4096];
                // A single read may return fewer than 4096 bytes, and only what it returns is
                // inspected.
                this.currentLine.appendBytes(buffer, fileInputStream.read(buffer, 0, buffer.length));
            }
            catch (IOException ex) {
                throw new RfcException(ex, ERROR_IO, RfcException.messageOf(ex));
            }
            finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    }
                    catch (Exception ex) {}
                }
            }
        }
        else {
            // Takes at most the first 4096 bytes, so only 4096 of a 10000-byte buffer are copied.
            this.currentLine.appendBytes(this.inputBytes.getBytes(), (this.inputBytes.length() > 4096) ? 4096 : this.inputBytes.length());
        }
    }

    /**
     * Sets mode from the first significant byte. After an optional byte order mark and any run of
     * zero, space, tab, CR or LF bytes, '<' selects XML and anything else selects flat. If the
     * buffer is empty or holds only skipped bytes, mode keeps the value it had.
     */
    private void detectEncoding(final TextBuffer sb) {
        // Skips a byte order mark and leading whitespace; XML input starts with '<'
        int index = 0;
        final byte[] bytes = sb.getBytes();
        // Bytes are compared as signed Java values, and each matching three-, four- or two-byte
        // mark moves index past itself. Zero bytes are skipped along with whitespace below, so
        // zero padding next to a character never decides the mode.
        if (sb.length() >= 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65) {
            index = 3;
        }
        else if (sb.length() >= 4 && bytes[0] == 0 && bytes[1] == 0 && bytes[2] == -2 && bytes[3] == -1) {
            index = 4;
        }
        else if (sb.length() >= 4 && bytes[0] == -1 && bytes[1] == -2 && bytes[2] == 0 && bytes[3] == 0) {
            index = 4;
        }
        else if (sb.length() >= 2 && bytes[0] == -2 && bytes[1] == -1) {
            index = 2;
        }
        else if (sb.length() >= 2 && bytes[0] == -1 && bytes[1] == -2) {
            index = 2;
        }
        // The loop stops at the first byte that is not skipped. For "\r\n  <IDOC", index moves
        // past four bytes and lands on '<'.
        while (index < sb.length()) {
            if (bytes[index] == 0 || bytes[index] == ' ' || bytes[index] == '\t' || bytes[index] == '\r' || bytes[index] == '\n') {
                ++index;
            }
            else {
                if (bytes[index] == '<') {
                    this.mode = FORMAT_XML;
                    break;
                }
                this.mode = FORMAT_FLAT;
                break;
            }
        }
    }
}
