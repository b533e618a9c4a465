/*
 * Builds, sends and serializes IDoc documents over the remote-function connection it extends.
 * Segment definitions come either from a remote type read (importIdocType) or from an XML schema
 * file (loadIdocSchema) and land in the flat segments list. The data to send hangs as a tree under
 * rootSegment, and the header lives in controlRecord. sendIdoc copies controlRecord and that tree
 * into the table parameters of an asynchronous or synchronous inbound function, and readIdocStatus
 * fetches the last status of a sent document into statusRecord. The protected write helpers render
 * the same data as XML or fixed-width records into a file, a caller's stream or the in-memory
 * dataBuffer, and openOutput must precede writes to a file or stream.
 */
package DraleNix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * Session state is mutable and per instance; reset() returns the options and collections to their
 * defaults but keeps the encoding, which only the constructor and the Encoding option set.
 */
public class IdocSession extends SapRfcConnection {
    /**
     * Transfer modes accepted by setTransferMode; asynchronous is the default after reset and goes
     * through sendAsync, synchronous through sendSync.
     */
    private static final int TRANSFER_ASYNC = 0;
    private static final int TRANSFER_SYNC = 1;

    protected static final int SEND_SYNC = 0;
    protected static final int SEND_ASYNC = 1;

    /**
     * Error codes passed to RfcException by the methods below; ERR_TRANSFER_MODE is private and
     * raised by setTransferMode.
     */
    public static final int ERR_IMPORT = 840;
    public static final int ERR_SUFFIX = 842;
    public static final int ERR_CLOSE = 841;
    private static final int ERR_TRANSFER_MODE = 843;
    public static final int ERR_IO = 844;
    public static final int ERR_SEND = 847;
    public static final int ERR_STATUS = 848;
    public static final int ERR_SCHEMA = 849;

    /**
     * Line terminators chosen by setSuffix and written by writeNewline; setSuffix accepts the
     * range SUFFIX_CRLF to SUFFIX_LF inclusive.
     */
    protected static final int SUFFIX_CRLF = 0;
    protected static final int SUFFIX_CR = 1;
    protected static final int SUFFIX_LF = 2;

    //Internal storage object
    protected ControlRecord controlRecord = new ControlRecord();
    /**
     * Filled by readIdocStatus and replaced as a whole by setStatusRecord.
     */
    private StatusRecord statusRecord = new StatusRecord();

    /**
     * Flat list of segment definitions (DataNode), in the order importIdocType reads rows or
     * parseSchemaSegment visits elements; findSegmentType looks names up here, and the imports use
     * it to resolve parents and attach fields.
     */
    protected Vector segments = new Vector();
    /**
     * Index into segments chosen by setCurrentIndex; -1 means no segment is selected, and the
     * getCurrent* accessors then return -1, an empty string or an empty vector.
     */
    protected int currentIndex;
    /**
     * Container of the data tree: its children are the top-level data segments that get sent or
     * written, kept apart from the definitions in segments.
     */
    protected DataNode rootSegment = new DataNode();
    /**
     * IDoc description taken from the DESCRP export of a type import or from the schema's
     * top-level documentation.
     */
    protected TextBuffer description = new TextBuffer();

    /**
     * Character set name used for the XML declaration, the output writer and the in-memory buffer;
     * set to ASCII in the constructor and not touched by reset.
     */
    protected TextBuffer encoding = new TextBuffer();
    private int transferMode;

    protected int suffix;
    /**
     * Receives the encoded output when neither outputFile nor outputStream is set; read back
     * through getOutputBytes.
     */
    protected ByteTextBuffer dataBuffer = new ByteTextBuffer();
    /**
     * Destination file path; a non-empty path drops outputStream and setOutputStream clears the
     * path, so after either setter at most one destination is active.
     */
    protected FilePath outputFile = new FilePath();

    //Raw data output stream
    protected OutputStream outputStream = null;
    //Output stream writer. Will be set a value if outputFile or outputStream is set
    protected Writer writer = null;

    /**
     * Rules for an existing output file in openFile: with both flags false the open fails with
     * code 306.
     */
    protected boolean overwrite;
    protected boolean append;
    /**
     * Next SEGNUM for fixed-width records; advanced per line by writeSegmentRecord and zeroed only
     * by reset.
     */
    protected int segmentCounter;
    /**
     * Whether getSegmentName prefers the segment definition name over the segment type.
     */
    protected boolean useSegmentType;
    /**
     * Whether writeSegmentRecord right-trims segment data; writeDataRecord trims regardless of it.
     */
    protected boolean segmentTrimEnd;
    /**
     * Copied to each segment by writeDataRecord before that segment's data is rendered.
     */
    protected boolean fixNonUnicodeChar;

    /**
     * Exposed as the PreserveStartWS option in handleParameter.
     */
    protected boolean preserveStartWs;


    /**
     * The encoding and the root segment type are set here rather than in resetState, so reset()
     * keeps them; resetState then gives the remaining fields their defaults.
     */
    public IdocSession(Object component, Object logger) {
        super(component, logger);
        encoding.set("ASCII");
        rootSegment.setSegmentType("root");
        resetState();
    }

    /**
     * Restores the defaults and empties the definitions, data tree, buffers and records. A
     * caller-supplied outputStream is flushed and closed here; the finally clause drops the
     * reference even when close fails, so the stream is not closed twice, and the failure surfaces
     * as ERR_CLOSE.
     */
    private void resetState() {
        currentIndex = -1;
        transferMode = TRANSFER_ASYNC;

        overwrite = false;
        append = false;
        useSegmentType = true;
        segmentTrimEnd = true;
        fixNonUnicodeChar = false;
        preserveStartWs = false;
        suffix = SUFFIX_CRLF;
        segmentCounter = 0;
        dataBuffer.clear();
        outputFile.clear();
        description.clear();

        controlRecord.clear();
        segments.clear();
        clearRootSegments();
        statusRecord.clear();

        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            }
            catch (IOException ex) {
                throw new RfcException(ERR_CLOSE, "Error when closing output stream: " + ex.getMessage());
            }
            finally {
                outputStream = null;
            }
        }
    }

    /**
     * Hook called by writeOutput with the bytes of each piece of text before it is buffered or
     * written; the body is empty, so nothing happens unless a subclass overrides it.
     */
    public void onBytesReceived(byte[] data) { }

    /**
     * Clears this class's state first, then the connection state in the superclass, and returns
     * the superclass result.
     */
    @Override
    public int reset() {
        resetState();
        return super.reset();
    }

    /**
     * Returns a fresh empty Vector when no segment is selected, so callers can iterate without a
     * null check.
     */
    public Vector getCurrentChildren() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getChildren();
        else
            return new Vector();
    }

    public ControlRecord getControlRecord() {
        return controlRecord;
    }

    /**
     * Replaces the record object; later sends and writes read whatever record is set here.
     */
    public void setControlRecord(ControlRecord controlRecord) {
        this.controlRecord = controlRecord;
    }

    public StatusRecord getStatusRecord() {
        return statusRecord;
    }

    public void setStatusRecord(StatusRecord statusRecord) {
        this.statusRecord = statusRecord;
    }

    public int getTransferMode() {
        return transferMode;
    }

    /**
     * Accepts TRANSFER_ASYNC (0) or TRANSFER_SYNC (1); any other value throws ERR_TRANSFER_MODE
     * and leaves the mode unchanged. Returns 0 on success.
     */
    public int setTransferMode(int value) {
        if (value != TRANSFER_ASYNC && value != TRANSFER_SYNC)
            throw new RfcException(ERR_TRANSFER_MODE, "Invalid transfer mode.");
        transferMode = value;
        return 0;
    }

    /**
     * Bounds check against segments, made by the current-segment accessors before
     * getCurrentSegment casts the element.
     */
    protected boolean isValidIndex(int index) {
        return (index >= 0 && index < segments.size());
    }

    /**
     * Callers check isValidIndex first; an out-of-range index would make Vector.get throw
     * ArrayIndexOutOfBoundsException.
     */
    protected DataNode getCurrentSegment() {
        return (DataNode)segments.get(currentIndex);
    }

    /**
     * Counts top-level data segments only, not their descendants.
     */
    protected int getRootCount() {
        return rootSegment.getChildCount();
    }

    protected void addRootSegment(DataNode child) {
        rootSegment.addChild(child);
    }

    protected void clearRootSegments() {
        rootSegment.clearChildren();
    }

    /**
     * Returns null instead of throwing for an index outside 0..getRootCount()-1.
     */
    protected DataNode getRootSegment(int index) {
        if (index >= 0 && index < getRootCount())
            return rootSegment.getChild(index);
        else
            return null;
    }

    /**
     * Searches the top-level data trees in order, each depth-first, and returns the first node
     * whose value compareText reports equal to pathName, or null when none matches.
     */
    protected DataNode findSegmentByPath(String pathName) {
        DataNode obj = null;
        int i;

        for (i = 0; i < rootSegment.getChildCount(); i++) {
            obj = findSegmentRecursive(pathName, rootSegment.getChild(i));
            if (obj != null)
                return obj;
        }

        return null;
    }

    /**
     * Resolves the cursor path of the schema element declared with name targetName: the cursor is
     * moved to the document root to learn its path, and the search runs from there with targetType
     * 0. resultPath must be empty on entry, because the search treats a non-empty buffer as a hit;
     * on a miss it stays empty, and on a hit the cursor is left on the found element.
     */
    protected void collectSegmentPath(XmlCursor cs, String targetName, TextBuffer resultPath) {
        TextBuffer rootPath = new TextBuffer();

        cs.setXPath("/");
        rootPath.set(cs.getXPath());
        findSegmentPath(cs, targetName, rootPath.getString(), 0, resultPath);
    }

    /**
     * Depth-first search of the schema tree by positional paths. With targetType 0 a node matches
     * when it is named element and has a name attribute equal to targetName; with targetType 1 a
     * node matches when its element name equals targetName. Children are addressed as currentPath
     * + "/[i]" with i starting at 1, so for root path P the second child of the first child is
     * P/[1]/[2].
     */
    protected void findSegmentPath(XmlCursor cs, String targetName, String currentPath, int targetType, TextBuffer resultPath) {
        int i;
        TextBuffer path = new TextBuffer();
        int len;

        path.set(currentPath);
        cs.setXPath(path.getString());
        // The node at currentPath is tested first so the search can match its own starting point.
        if (targetType == 0 && compareText(cs.getElementName(), "element") == 0) {
            for (i = 0; i < cs.getAttributeCount(); i++) {
                if (compareText(cs.getAttributeName(i), "name") == 0 && compareText(cs.getAttributeValue(i), targetName) == 0) {
                    resultPath.set(path.getString());
                    return;
                }
            }
        }
        else if (targetType == 1 && compareText(cs.getElementName(), targetName) == 0) {
            resultPath.set(path.getString());
            return;
        }

        len = cs.getChildCount();
        // path is cut back to this length each iteration so child steps do not pile up: P/[1],
        // then P/[2], not P/[1]/[2].
        int currentLen = path.length();

        for (i = 1; i <= len; i++) {
            path.setLength(currentLen);
            path.append("/[");
            path.append(i);
            path.append("]");
            cs.setXPath(path.getString());
            if (targetType == 0 && compareText(cs.getElementName(), "element") == 0) {
                for (int j = 0; j < cs.getAttributeCount(); j++) {
                    if (compareText(cs.getAttributeName(j), "name") == 0 &&  compareText(cs.getAttributeValue(j), targetName) == 0) {
                        resultPath.set(path.getString());
                        return;
                    }
                }
            }
            else {
                if (targetType == 1 && compareText(cs.getElementName(), targetName) == 0) {
                    resultPath.set(path.getString());
                    return;
                }
            }
            // Descending moves the cursor, which is why each iteration sets it again from path
            // before testing.
            findSegmentPath(cs, targetName, path.getString(), targetType, resultPath);
            // A non-empty resultPath means a match was found below, so the remaining siblings are
            // not visited.
            if (resultPath.length() > 0)
                return;
        }
    }

    /**
     * Pre-order search: the node is tested before its children, and the first match is returned,
     * or null.
     */
    private DataNode findSegmentRecursive(String pathName, DataNode segment) {
        int i;
        DataNode obj = null;

        if( compareText(pathName, segment.getValue()) == 0)
            return segment;

        for (i = 0; i < segment.getChildCount(); i++) {
            obj = findSegmentRecursive(pathName, segment.getChild(i));
            if (obj != null)
                return obj;
        }

        return null;
    }

    /**
     * Counts definitions in segments, not data nodes.
     */
    public int getSegmentCount() {
        return segments.size();
    }

    public int getCurrentLevel() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getMaxLength();
        else
            return -1;
    }

    public String getCurrentName() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getTagName();
        else
            return "";
    }

    public int getCurrentLength() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getPrecision();
        else
            return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Only indexes into segments are accepted; -1, and any value while segments is empty, throw
     * code 432, so the no-selection state can be restored only by reset.
     */
    public int setCurrentIndex(int value) {
        if (isValidIndex(value)) {
            currentIndex = value;
            return 0;
        } else
            throw new RfcException(432, "Invalid index (out of bounds).");
    }

    public int getCurrentOffset() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getOffset();
        else
            return -1;
    }

    public int getCurrentParent() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getLength();
        else
            return -1;
    }

    public String getCurrentSegmentType() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getSegmentType();
        else
            return "";
    }

    /**
     * Also served read-only through the SegmentType option in handleParameter.
     */
    public String getCurrentSegmentDefinition() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getSegmentDefinition();
        else
            return "";
    }

    public String getCurrentMessageType() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getLabel();
        else
            return "";
    }

    /**
     * The number assigned at import: the NR column in importIdocType or the 1-based position in
     * parseSchemaSegment.
     */
    public int getCurrentNumber() {
        if (isValidIndex(currentIndex))
            return getCurrentSegment().getSegmentNumber();
        else
            return -1;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public int setOverwrite(boolean value) {
        overwrite = value;
        return 0;
    }

    public boolean isAppend() {
        return append;
    }

    public int setAppend(boolean value) {
        append = value;
        return 0;
    }

    /**
     * Holds data only from writes made while no file or stream was set; reset clears it.
     */
    public byte[] getOutputBytes() {
        return dataBuffer.getBytes();
    }

    public String getOutputFile() {
        return outputFile.getPath();
    }

    /**
     * A non-empty path detaches any outputStream; an empty path leaves the current stream in
     * place.
     */
    public void setOutputFile(String text) {
        outputFile.setPath(text);
        if (outputFile.length() > 0)
            outputStream = null;
    }

    public int getSuffix() {
        return suffix;
    }

    /**
     * The check admits 0..2 (CRLF, CR, LF); other values throw ERR_SUFFIX and keep the old suffix.
     */
    public int setSuffix(int value) {
        if (value >= SUFFIX_CRLF && value <= SUFFIX_LF)
            suffix = value;
        else
            throw new RfcException(ERR_SUFFIX, "Invalid suffix value.");
        return 0;
    }


    /**
     * Reads an IDoc type definition remotely through IDOCTYPE_READ_COMPLETE and rebuilds segments
     * from it: the DESCRP export goes to description, each PT_SEGMENTS row becomes a DataNode, and
     * each PT_FIELDS row becomes a field on the segment of the same type. The type and extension
     * names are then stored in the control record. Throws ERR_IMPORT when either table is missing;
     * the data tree under rootSegment is not touched.
     */
    public void importIdocType(String idocType, String cimType) {
        int i;
        TextBuffer colName = new TextBuffer();
        ByteTextBuffer colValue = new ByteTextBuffer();
        int loopIndex;
        FieldValue field;

        DataNode node;
        TextBuffer segmentTyp = new TextBuffer();
        TextBuffer segmentDef = new TextBuffer();
        TextBuffer segmentDescription = new TextBuffer();
        TextBuffer segmentNum = new TextBuffer();
        TextBuffer occurMax = new TextBuffer();
        TextBuffer occurMin = new TextBuffer();
        TextBuffer hLevel = new TextBuffer();
        TextBuffer parentParNo = new TextBuffer();
        TextBuffer maxLen = new TextBuffer();
        TextBuffer parentName = new TextBuffer();

        //Fields
        TextBuffer fieldSegmentTyp = new TextBuffer();
        TextBuffer fieldName = new TextBuffer();
        TextBuffer fieldDescription = new TextBuffer();
        TextBuffer fieldTypeName = new TextBuffer();
        TextBuffer lengthPos = new TextBuffer();
        TextBuffer dataFirstByte = new TextBuffer();
        DataNode segmentInfo;

        // Previous definitions are discarded; currentIndex is left as it was.
        segments.clear();

        // Every remote call in this class follows the same order: set the function name, load its
        // definition, fill parameters, execute, then read exports and tables.
        setFunctionName("IDOCTYPE_READ_COMPLETE");
        loadDefinition();

        //IDoc type and Cimtype
        setParamString("PI_IDOCTYP", idocType);
        setParamString("PI_CIMTYP", cimType);
        // A fixed version "3" and a blank four-character release are sent with every import.
        setParamString("PI_VERSION", "3");
        setParamString("PI_RELEASE", "    ");
        executeFunction();
        //IDoc type description
        for (i = 0; i < responseParams.size(); i++) {
            // The first export named DESCRP wins; without one the previous description is kept.
            BapiParameter param = (BapiParameter)responseParams.get(i);
            if (compareText(param.getName(), "DESCRP") == 0) {
                description.set(param.getValue());
                break;
            }
        }

        //Segment definition
        for (i = 0; i < getTableCount(); i++) {
            setCurrentTableIndex(i);
            if (compareText(getCurrentTableName(), "PT_SEGMENTS") == 0){
                break;
            }
        }

        // The search loop leaves the last table current when no name matches, so the name is
        // tested again to tell a hit from a miss.
        if(compareText(getCurrentTableName(), "PT_SEGMENTS") != 0) {
            throw new RfcException(ERR_IMPORT, "Error importing IDoc Schema (PT_SEGMENTS table parameter not found).");
        }

        // Columns are matched by name, not position, so their order in the row does not matter; an
        // absent column leaves its buffer empty as cleared above.
        for (i = 0; i < getCurrentRowCount(); i++) {
            setCurrentRowPosition(i);
            segmentTyp.clear();
            segmentDef.clear();
            parentParNo.clear();
            segmentDescription.clear();
            occurMax.clear();
            occurMin.clear();
            hLevel.clear();
            segmentNum.clear();
            maxLen.clear();

            for (loopIndex = 0; loopIndex < getColumns().size(); loopIndex++) {
                colName.clear();
                colValue.clear();
                field = (FieldValue)getColumns().get(loopIndex);
                colName.set(field.getName());
                colValue.set(field.getValueText());

                if (colName.isEqual("SEGMENTTYP")) {
                    segmentTyp.set(colValue.getString());
                }
                else if (colName.isEqual("SEGMENTDEF")) {
                    segmentDef.set(colValue.getString());
                }
                else if (colName.isEqual("DESCRP")) {
                    segmentDescription.set(colValue.getString());
                }
                else if (colName.isEqual("PARPNO")) {
                    parentParNo.set(colValue.getString());
                }
                else if (colName.isEqual("OCCMAX")) {
                    occurMax.set(colValue.getString());
                }
                else if (colName.isEqual("OCCMIN")) {
                    occurMin.set(colValue.getString());
                }
                else if (colName.isEqual("HLEVEL")) {
                    hLevel.set(colValue.getString());
                }
                else if (colName.isEqual("NR")) {
                    segmentNum.set(colValue.getString());
                }
                else if (colName.isEqual("SEGLEN")) {
                    maxLen.set(colValue.getString());
                }
            }

            node = new DataNode();
            node.setSegmentNumber(segmentNum.toInt());
            node.setSegmentType(segmentTyp.getString());
            node.setSegmentDefinition(segmentDef.getString());
            node.setDescription(segmentDescription.getString());
            node.setLevel(hLevel.toInt());
            node.setMaxOccurs(occurMax.toInt());
            node.setMinOccurs(occurMin.toInt());
            node.setSegmentLength(maxLen.toInt());

            // PARPNO 0 marks a top-level segment. Otherwise the parent is the first earlier row
            // whose NR equals PARPNO; a parent that comes later, or not at all, leaves the parent
            // name unset. E.g. a row NR 1 of type E1A followed by a row with PARPNO 1 gives the
            // second node the parent name E1A.
            if(parentParNo.toInt() != 0) {
                parentName.clear();
                for (int index = 0; index < segments.size(); index++) {
                    segmentInfo = (DataNode) segments.get(index);
                    if (segmentInfo.getSegmentNumber() == parentParNo.toInt()) {
                        parentName.set(segmentInfo.getSegmentType());
                        break;
                    }
                }
                if(parentName.length() > 0)
                    node.setParentName(parentName.getString());
            }

            segments.add(node);
        }

        //Segment fields
        for (i = 0; i < getTableCount(); i++) {
            setCurrentTableIndex(i);
            if (compareText(getCurrentTableName(), "PT_FIELDS") == 0)
                break;
        }

        // Same hit-or-miss check as for PT_SEGMENTS.
        if(compareText(getCurrentTableName(), "PT_FIELDS") != 0) {
            throw new RfcException(ERR_IMPORT, "Error importing IDoc Schema (PT_FIELDS table parameter not found).");
        }

        for (i = 0; i < getCurrentRowCount(); i++) {
            setCurrentRowPosition(i);
            fieldSegmentTyp.clear();
            fieldName.clear();
            fieldDescription.clear();
            fieldTypeName.clear();
            lengthPos.clear();
            dataFirstByte.clear();

            //Data value
            for (loopIndex = 0; loopIndex < getColumns().size(); loopIndex++) {
                colName.clear();
                colValue.clear();
                field = (FieldValue)getColumns().get(loopIndex);
                colName.set(field.getName());
                colValue.set(field.getValueText());

                if (colName.isEqual("SEGMENTTYP")) {
                    fieldSegmentTyp.set(colValue.getString());
                }
                else if (colName.isEqual("FIELDNAME")) {
                    fieldName.set(colValue.getString());
                }
                else if (colName.isEqual("EXTLEN")) {
                    lengthPos.set(colValue.getString());
                }
                else if (colName.isEqual("DESCRP")) {
                    fieldDescription.set(colValue.getString());
                }
                else if (colName.isEqual("DATATYPE")) {
                    fieldTypeName.set(colValue.getString());
                }
                else if (colName.isEqual("BYTE_FIRST")) {
                    dataFirstByte.set(colValue.getString());
                }
            }

            // A field row with an empty SEGMENTTYP, or with a type not found among the segments,
            // is dropped; otherwise it goes to the first segment of that type.
            segmentInfo = null;
            if(fieldSegmentTyp.length() > 0) {
                for (int index = 0; index < segments.size(); index++) {
                    node = (DataNode) segments.get(index);
                    if(compareText(node.getSegmentType(), fieldSegmentTyp.getString()) == 0) {
                        segmentInfo = node;
                        break;
                    }
                }
                // The field offset is BYTE_FIRST minus 64, so BYTE_FIRST 64 gives offset 0 and 74
                // gives 10; EXTLEN is passed as the field length.
                if (segmentInfo != null)
                    segmentInfo.addField(
                        fieldName.getString(),
                        fieldDescription.getString(),
                        fieldTypeName.getString(),
                        dataFirstByte.toInt() - 64,
                        lengthPos.toInt());
            }
        }

        // Keeps the control record in step with the imported type for the next send or write.
        controlRecord.setIdoctyp(idocType);
        controlRecord.setCimtyp(cimType);
    }

    /**
     * Builds segment definitions from an XML schema file instead of a remote call. The cursor
     * parses the file into a DOM, the IDoc description comes from the top-level annotation, and
     * the element declared with name IDOC is located; each child of its complexType/sequence is
     * parsed as a level-1 segment with no parent. segments is appended to, not cleared, so
     * numbering continues from its current size. Throws ERR_SCHEMA when no IDOC element exists.
     */
    public void loadIdocSchema(String inputFile) {
        XmlCursor cs = new XmlCursor(null, this);
        TextBuffer schemaPath = new TextBuffer();
        int level = 0;

        cs.reset();
        cs.setBuildDom(true);
        cs.parseFile(inputFile);

        //Get IDoc description
        schemaPath.set("/schema/element/annotation/documentation");
        // Without the documentation path the description is cleared rather than kept from an
        // earlier import.
        if (cs.hasXPath(schemaPath.getString())) {
            cs.setXPath(schemaPath.getString());
            description.set(cs.getText());
        } else
            description.clear();

        //Locate IDOC root segment
        schemaPath.clear();
        // schemaPath was just cleared, meeting the empty-buffer precondition of
        // collectSegmentPath.
        collectSegmentPath(cs, "IDOC", schemaPath);
        if (schemaPath.length() == 0) {
            throw new RfcException(ERR_SCHEMA, "Invalid XML schema file, can not find xml element with name 'IDOC'.");
        }

        schemaPath.append("/complexType/sequence");
        cs.setXPath(schemaPath.getString());
        // Base length of the sequence path; each child path is rebuilt from it as
        // .../sequence/[1], .../sequence/[2] and so on.
        int len = schemaPath.length();
        int childCount = cs.getChildCount();
        for (int i = 0; i < childCount; i++) {
            schemaPath.setLength(len);
            schemaPath.append("/[");
            schemaPath.append(i + 1);
            schemaPath.append("]");
            parseSchemaSegment("", cs, schemaPath.getString(), level + 1);
        }
    }

    /**
     * Fetches the latest status of the document whose number is in the control record's DOCNUM, as
     * set by a synchronous send or by the caller. Three calls run in order: open the document for
     * reading with a database read, read its last status, and close it. The first STATUS row fills
     * statusRecord with the code, the message text with its &1..&4 placeholders substituted, and
     * the creation date and time. Not available in SOAP mode.
     */
    public void readIdocStatus() {
        if (isSoapMode())
            throw new RfcException(ERR_STATUS, "This method is not supported when using SOAP.");

        // DOCNUM is required before any call is made; sendSync fills it from the PE_IDOC_NUMBER
        // export.
        if (textLength(controlRecord.getDocnum()) == 0)
            throw new RfcException(ERR_STATUS, "Document number is empty, please set DOCNUM property in ControlRecordData.");

        setTransactionMode(MODE_DIRECT);

        setFunctionName("EDI_DOCUMENT_OPEN_FOR_READ");
        loadDefinition();
        setParamString("DOCUMENT_NUMBER", controlRecord.getDocnum());
        setParamString("DB_READ_OPTION", "Y");
        executeFunction();

        setFunctionName("EDI_DOCUMENT_READ_LAST_STATUS");
        loadDefinition();
        setParamString("DOCUMENT_NUMBER", controlRecord.getDocnum());
        executeFunction();

        //Table parameter
        int i;
        for (i = 0; i < getTableCount(); i++) {
          setCurrentTableIndex(i);
          if (compareText(getCurrentTableName(), "STATUS") == 0)
            break;
        }

        // As with the import tables, the name is tested again because the search loop leaves the
        // last table current on a miss.
        if(compareText(getCurrentTableName(), "STATUS") != 0) {
            throw new RfcException(ERR_STATUS, "Error getting IDoc Status (STATUS structure parameter not found)");
        }

        TextBuffer colName = new TextBuffer();
        ByteTextBuffer colValue = new ByteTextBuffer();

        TextBuffer status = new TextBuffer();
        TextBuffer statusText = new TextBuffer();
        TextBuffer statusArg1 = new TextBuffer();
        TextBuffer statusArg2 = new TextBuffer();
        TextBuffer statusArg3 = new TextBuffer();
        TextBuffer statusArg4 = new TextBuffer();
        TextBuffer writeDate = new TextBuffer();
        TextBuffer writeTime = new TextBuffer();

        FieldValue field;

        // Only the first row of STATUS is read.
        setCurrentRowPosition(0);
        for (i = 0; i < getColumns().size(); i++) {
            colName.clear();
            colValue.clear();
            field = (FieldValue)getColumns().get(i);
            colName.set(field.getName());
            colValue.set(field.getValueText());

            if (compareText(colName.getString(), "STATUS") == 0)
                status.set(colValue.getString());
            else if (compareText(colName.getString(), "STATXT") == 0)
                statusText.set(colValue.getString());
            else if (compareText(colName.getString(), "STAPA1") == 0)
                statusArg1.set(colValue.getString());
            else if (compareText(colName.getString(), "STAPA2") == 0)
                statusArg2.set(colValue.getString());
            else if (compareText(colName.getString(), "STAPA3") == 0)
                statusArg3.set(colValue.getString());
            else if (compareText(colName.getString(), "STAPA4") == 0)
                statusArg4.set(colValue.getString());
            else if (compareText(colName.getString(), "CREDAT") == 0)
                writeDate.set(colValue.getString());
            else if (compareText(colName.getString(), "CRETIM") == 0)
                writeTime.set(colValue.getString());
        }

        // Placeholders take the STAPA1..STAPA4 values: "Document &1 saved" with STAPA1 "42"
        // becomes "Document 42 saved".
        statusText.replace("&1", statusArg1.getString());
        statusText.replace("&2", statusArg2.getString());
        statusText.replace("&3", statusArg3.getString());
        statusText.replace("&4", statusArg4.getString());

        // Cleared first so fields this method does not set are not left over from an earlier read.
        statusRecord.clear();
        statusRecord.setStatus(status.getString());
        statusRecord.setStatusText(statusText.getString());
        statusRecord.setDate(writeDate.getString());
        statusRecord.setTime(writeTime.getString());

        setFunctionName("EDI_DOCUMENT_CLOSE_READ");
        loadDefinition();
        setParamString("DOCUMENT_NUMBER", controlRecord.getDocnum());
        executeFunction();
    }

    /**
     * Rejects an empty data tree, and the asynchronous mode in SOAP mode, before choosing the
     * sending path from transferMode.
     */
    public void sendIdoc() {
        if (getRootCount() == 0)
            throw new RfcException(ERR_SEND, "Data record is empty.");

        // In SOAP mode only the synchronous path is allowed, so the asynchronous default has to be
        // changed with setTransferMode first.
        if (isSoapMode() && transferMode == TRANSFER_ASYNC)
            throw new RfcException(ERR_SEND, "TransferMode must be set to Sync when using SOAP.");

        if (transferMode == TRANSFER_ASYNC)
            sendAsync();
        else
            sendSync();
    }

    /**
     * Attaching a stream detaches any output file. The stream stays the caller's: closeWriter
     * flushes but does not close it, while reset does close it.
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        if (outputFile.length() > 0)
            outputFile.clear();
    }

    /**
     * Routes one piece of text: its bytes go to onBytesReceived first; with no file or stream set,
     * the text is encoded in the session encoding and appended to dataBuffer, otherwise it goes to
     * the writer opened by openOutput. A null text is ignored.
     */
    protected void writeOutput(String text) {
        if (text == null)
            return;

        onBytesReceived(RfcValueConverter.toBytes(text));

        if (outputFile.length() == 0 && outputStream == null)
            dataBuffer.append(StringUtil.encode(text, encoding.getString()));
        else if (writer != null) {
            try {
                writer.write(text);
            }
            catch (IOException ex) {
                throw new RfcException(ERR_IO, "Error when writing data: " + ex.getMessage());
            }
        }
    }

    /**
     * Any suffix other than CR or LF, including the default SUFFIX_CRLF, writes CR LF.
     */
    protected void writeNewline() {
        if (suffix == SUFFIX_CR)
            writeOutput("\r");
        else if (suffix == SUFFIX_LF)
            writeOutput("\n");
        else
            writeOutput("\r\n");
    }

    /**
     * Appends the control record as an EDI_DC40 XML element with one child per field in a fixed
     * order, each value XML-escaped; nothing reaches the output here, the caller passes the buffer
     * on.
     */
    protected void writeControlRecord(TextBuffer text) {
        text.append("<EDI_DC40>");

        appendXmlElement("TABNAM", controlRecord.getTabnam(), text);
        appendXmlElement("MANDT", controlRecord.getMandt(), text);
        appendXmlElement("DOCNUM", controlRecord.getDocnum(), text);
        appendXmlElement("DOCREL", controlRecord.getDocrel(), text);
        appendXmlElement("STATUS", controlRecord.getStatus(), text);
        appendXmlElement("DIRECT", controlRecord.getDirect(), text);
        appendXmlElement("OUTMOD", controlRecord.getOutmod(), text);
        appendXmlElement("EXPRSS", controlRecord.getExprss(), text);
        appendXmlElement("TEST", controlRecord.getTest(), text);
        appendXmlElement("IDOCTYP", controlRecord.getIdoctyp(), text);
        appendXmlElement("CIMTYP", controlRecord.getCimtyp(), text);
        appendXmlElement("MESTYP", controlRecord.getMestyp(), text);
        appendXmlElement("MESCOD", controlRecord.getMescod(), text);
        appendXmlElement("MESFCT", controlRecord.getMesfct(), text);
        appendXmlElement("STD", controlRecord.getStd(), text);
        appendXmlElement("STDVRS", controlRecord.getStdvrs(), text);
        appendXmlElement("STDMES", controlRecord.getStdmes(), text);
        appendXmlElement("SNDPOR", controlRecord.getSndpor(), text);
        appendXmlElement("SNDPRT", controlRecord.getSndprt(), text);
        appendXmlElement("SNDPFC", controlRecord.getSndpfc(), text);
        appendXmlElement("SNDPRN", controlRecord.getSndprn(), text);
        appendXmlElement("SNDSAD", controlRecord.getSndsad(), text);
        appendXmlElement("SNDLAD", controlRecord.getSndlad(), text);
        appendXmlElement("RCVPOR", controlRecord.getRcvpor(), text);
        appendXmlElement("RCVPRT", controlRecord.getRcvprt(), text);
        appendXmlElement("RCVPFC", controlRecord.getRcvpfc(), text);
        appendXmlElement("RCVPRN", controlRecord.getRcvprn(), text);
        appendXmlElement("RCVSAD", controlRecord.getRcvsad(), text);
        appendXmlElement("RCVLAD", controlRecord.getRcvlad(), text);
        appendXmlElement("CREDAT", controlRecord.getCredat(), text);
        appendXmlElement("CRETIM", controlRecord.getCretim(), text);
        appendXmlElement("REFINT", controlRecord.getRefint(), text);
        appendXmlElement("REFGRP", controlRecord.getRefgrp(), text);
        appendXmlElement("REFMES", controlRecord.getRefmes(), text);
        appendXmlElement("ARCKEY", controlRecord.getArckey(), text);
        appendXmlElement("SERIAL", controlRecord.getSerial(), text);

        text.append("</EDI_DC40>");
    }

    /**
     * Emits <tag>escaped value</tag>; the tag name itself is not escaped.
     */
    protected void appendXmlElement(String tagName, String value, TextBuffer resultBuffer) {
        resultBuffer.append("<");
        resultBuffer.append(tagName);
        resultBuffer.append(">");
        resultBuffer.append(StringUtil.escapeXml(value));
        resultBuffer.append("</");
        resultBuffer.append(tagName);
        resultBuffer.append(">");
    }

    /**
     * A stream takes precedence over a file. With neither set no writer is opened, and writeOutput
     * collects into dataBuffer instead.
     */
    protected void openOutput() {
        if (outputStream != null)
            openWriter(outputStream, encoding.getString());
        else if (outputFile.length() > 0)
            openFile(outputFile.getPath(), encoding.getString());
    }

    /**
     * Writes the XML declaration naming the session encoding, then an optional wrapper element
     * named after MESTYP, then <IDOC>; with MESTYP ABC the header ends in <ABC><IDOC>. writeFooter
     * closes the same elements in reverse, so both must see the same MESTYP.
     */
    protected void writeHeader() {
        TextBuffer buff = new TextBuffer();

        buff.append("<?xml version=\"1.0\" encoding=\"" + encoding.getString() + "\" ?>");

        //If there's external root element
        if (textLength(controlRecord.getMestyp()) > 0) {
            buff.append("<");
            buff.append(controlRecord.getMestyp());
            buff.append(">");
        }

        buff.append("<IDOC>");

        writeOutput(buff.getString());
    }

    /**
     * Flushes and releases the writer. It is closed only when it wraps a file opened by openFile;
     * closing an OutputStreamWriter closes the stream beneath it, so a caller's stream is left
     * open. Does nothing when no writer is open.
     */
    protected void closeWriter() throws RfcException {
        if (writer != null) {
            try {
                writer.flush();
                if (outputStream == null)
                    writer.close();
                writer = null;
            }
            catch (IOException ex) {
                throw new RfcException(ERR_IO, "Error when closing stream " + ex.getMessage());
            }
        }
    }

    /**
     * Closes <IDOC> and then the MESTYP wrapper opened by writeHeader.
     */
    protected void writeFooter() {
        TextBuffer buff = new TextBuffer();

        buff.append("</IDOC>");

        //If there's external root element
        if (textLength(controlRecord.getMestyp()) > 0) {
            buff.append("</");
            buff.append(controlRecord.getMestyp());
            buff.append(">");
        }

        writeOutput(buff.getString());
    }

    /**
     * Opens the target file for writing: a missing file is created; an existing one is deleted
     * first when overwrite is set, or appended to when append is set; with both flags false it
     * throws code 306. With both flags set the file is deleted and then opened in append mode,
     * which yields a new file. I/O failures, including a path that cannot be opened, become
     * ERR_IO.
     */
    private void openFile(String outputFile, String fileEncoding) throws RfcException {
        File file;

        try {
            file = new File(outputFile);
            if (!file.exists() || append || overwrite) {
                if (file.exists() && overwrite)
                    file.delete();
                openWriter(new FileOutputStream(file, append), fileEncoding);
            }
            else {
                String errMsg = "File \"" + outputFile + "\" exists, but Overwrite and Append properties are both false.";
                throw new RfcException(306, errMsg);
            }
        }
        catch (IOException ex) {
            throw new RfcException(ERR_IO, "Error when opening file: " + ex.getMessage());
        }
    }

    /**
     * Wraps the stream in a writer for the named charset; an unknown charset name raises
     * UnsupportedEncodingException, an IOException, and surfaces as ERR_IO.
     */
    private void openWriter(OutputStream output, String fileEncoding) throws RfcException {
        try {
            writer = new OutputStreamWriter(output, fileEncoding);
        }
        catch (IOException ex) {
            throw new RfcException(ERR_IO, "Error when creating stream writer: " + RfcException.describe(ex));
        }
    }

    /**
     * asRecord selects the fixed-width record layout, starting the given segment with parent
     * number 000000 and level 1; otherwise the segment is rendered as XML by DataNode.writeXml.
     */
    protected void writeSegment(DataNode segment, boolean asRecord) {
        if(asRecord)
            writeSegmentRecord(segment, "000000", 1);
        else
            writeSegmentPlain(segment);
    }

    /**
     * Writes one fixed-width line per segment, then its children depth-first. The line is SEGNAM
     * (30), MANDT (3), DOCNUM (16), SEGNUM (6), PSGNUM (6) and HLEVEL (2), a 63-character prefix,
     * followed by the segment data, and ends with the configured suffix. SEGNUM comes from
     * segmentCounter, which grows by one per line, so numbers follow pre-order; segmentCounter
     * carries over between calls until reset().
     */
    private void writeSegmentRecord(DataNode segment,
                                    String parNum,
                                    int hLevel) {
        TextBuffer segmentLine = new TextBuffer();
        TextBuffer segmentNum = new TextBuffer();
        TextBuffer levelVal = new TextBuffer();
        int i;
        TextBuffer segmentTextData = new TextBuffer();

        // The counter and the level are formatted to widths 6 and 2 by DataNode.padNumber.
        DataNode.padNumber(segmentCounter, 6, segmentNum);
        DataNode.padNumber(hLevel, 2, levelVal);
        segment.writeData(segmentTextData);

        //SEGNAM (30)
        appendPadded(getSegmentName(segment), 30, segmentLine);

        //MANDT(3)
        appendPadded(controlRecord.getMandt(), 3, segmentLine);

        //DOCNUM (16)
        appendPadded(controlRecord.getDocnum(), 16, segmentLine);

        //SEGNUM (6)
        segmentLine.append(segmentNum.getString());

        //PSGNUM (6)
        segmentLine.append(parNum);

        //HLEVEL (2)
        segmentLine.append(levelVal.getString());

        //SDATA
        if(segmentTrimEnd)
            segmentTextData.set(ByteCodec.rtrim(segmentTextData.getString()));
        // The data is right-trimmed by ByteCodec.rtrim when segmentTrimEnd is set.
        segmentLine.append(segmentTextData.getString());

        writeOutput(segmentLine.getString());
        writeNewline();
        // Incremented after the line so the next segment, possibly a child, gets the following
        // number.
        segmentCounter++;

        // Children receive this segment's formatted SEGNUM as parent and one level deeper: if
        // segmentCounter was 1 at a root with two children, the children get numbers 2 and 3, both
        // with parent 1 and level 2.
        if (segment.getChildCount() > 0) {
            for (i = 0; i < segment.getChildCount(); i++)
                writeSegmentRecord(segment.getChild(i), segmentNum.getString(), hLevel + 1);
        }
    }

    /**
     * XML form of the segment, produced by DataNode.writeXml into a buffer and written as one
     * piece.
     */
    private void writeSegmentPlain(DataNode segment) {
        TextBuffer resultBuffer = new TextBuffer();

        segment.writeXml(resultBuffer);
        writeOutput(resultBuffer.getString());
    }

    /**
     * Renders the session's control record in the fixed-width layout of writeControlFields.
     */
    protected void writeDocumentBody(TextBuffer target) {
        writeControlFields(controlRecord, target);
    }

    /**
     * Appends the control record as fixed-width text: each field is cut or space-padded to its
     * width, in a fixed order, for 524 characters in total, from TABNAM at 10 through SERIAL at
     * 20.
     */
    public static void writeControlFields(ControlRecord cr, TextBuffer target) {
        appendPadded(cr.getTabnam(), 10, target);
        appendPadded(cr.getMandt(), 3, target);
        appendPadded(cr.getDocnum(), 16, target);
        appendPadded(cr.getDocrel(), 4, target);
        appendPadded(cr.getStatus(), 2, target);
        appendPadded(cr.getDirect(), 1, target);
        appendPadded(cr.getOutmod(), 1, target);
        appendPadded(cr.getExprss(), 1, target);
        appendPadded(cr.getTest(), 1, target);
        appendPadded(cr.getIdoctyp(), 30, target);
        appendPadded(cr.getCimtyp(), 30, target);
        appendPadded(cr.getMestyp(), 30, target);
        appendPadded(cr.getMescod(), 3, target);
        appendPadded(cr.getMesfct(), 3, target);
        appendPadded(cr.getStd(), 1, target);
        appendPadded(cr.getStdvrs(), 6, target);
        appendPadded(cr.getStdmes(), 6, target);
        appendPadded(cr.getSndpor(), 10, target);
        appendPadded(cr.getSndprt(), 2, target);
        appendPadded(cr.getSndpfc(), 2, target);
        appendPadded(cr.getSndprn(), 10, target);
        appendPadded(cr.getSndsad(), 21, target);
        appendPadded(cr.getSndlad(), 70, target);
        appendPadded(cr.getRcvpor(), 10, target);
        appendPadded(cr.getRcvprt(), 2, target);
        appendPadded(cr.getRcvpfc(), 2, target);
        appendPadded(cr.getRcvprn(), 10, target);
        appendPadded(cr.getRcvsad(), 21, target);
        appendPadded(cr.getRcvlad(), 70, target);
        appendPadded(cr.getCredat(), 8, target);
        appendPadded(cr.getCretim(), 6, target);
        appendPadded(cr.getRefint(), 14, target);
        appendPadded(cr.getRefgrp(), 14, target);
        appendPadded(cr.getRefmes(), 14, target);
        appendPadded(cr.getArckey(), 70, target);
        appendPadded(cr.getSerial(), 20, target);
    }

    /**
     * Forces str to exactly padLength characters: "ABC" at width 5 becomes "ABC  " and "ABCDEFG"
     * becomes "ABCDE".
     */
    protected static void appendPadded(String str, int padLength, TextBuffer result) {
        TextBuffer temp = new TextBuffer();
        temp.set(str);
        if(temp.length() > padLength)
            temp.setLength(padLength);
        else {
            int padBytes = padLength - temp.length();
            while(padBytes-- > 0)
                temp.append(' ');
        }
        result.append(temp.getString());
    }

    /**
     * Queues the IDoc through IDOC_INBOUND_ASYNCHRONOUS in indirect transaction mode: the control
     * record fills the single row of IDOC_CONTROL_REC_40, and the data tree is flattened into
     * IDOC_DATA_REC_40 before the call runs. The order of steps matters because fillControlRecord
     * and writeDataRecord write into whichever table is current. Throws ERR_SEND when either table
     * is missing.
     */
    private void sendAsync() {
        setTransactionMode(MODE_INDIRECT);
        setFunctionName("IDOC_INBOUND_ASYNCHRONOUS");
        loadDefinition();

        int i;
        int j;

        //Control record table
        for (i = 0; i < getTableCount(); i++) {
            setCurrentTableIndex(i);
            if (compareText(getCurrentTableName(), "IDOC_CONTROL_REC_40") == 0)
                break;
        }

        if(compareText(getCurrentTableName(), "IDOC_CONTROL_REC_40") != 0) {
            throw new RfcException(ERR_SEND, "Table parameter IDOC_CONTROL_REC_40 not found.");
        }

        //Fill EDI_DC40 structure fields
        fillControlRecord();

        // Always true when reached from sendIdoc, which rejects an empty tree.
        if (getRootCount() > 0) {
            for (i = 0; i < getTableCount(); i++) {
                setCurrentTableIndex(i);
                if(compareText(getCurrentTableName(), "IDOC_DATA_REC_40") == 0)
                    break;
            }

            if(compareText(getCurrentTableName(), "IDOC_DATA_REC_40") != 0) {
                throw new RfcException(ERR_SEND, "Table parameter IDOC_DATA_REC_40 not found.");
            }

            // Each top-level segment starts with parent number 0 and level 1; its descendants
            // follow inside writeDataRecord.
            for (j = 0; j < getRootCount(); j++)
                writeDataRecord(getRootSegment(j), 0, 1);
        }

        executeFunction();
    }

    /**
     * Posts the IDoc through IDOC_INBOUND_SINGLE in direct mode with PI_DO_COMMIT set to X,
     * filling PI_IDOC_CONTROL_REC_40 and PT_IDOC_DATA_RECORDS_40 as sendAsync fills its tables.
     * Afterwards the returned PE_IDOC_NUMBER is stored as the control record's DOCNUM, which lets
     * readIdocStatus follow up, and a PE_ERROR_PRIOR_TO_APPLICATION value of X is reported through
     * writeStatus with ERR_SEND.
     */
    private void sendSync() {
        int i;
        int j;
        BapiParameter param;
        int rows;
        boolean errorOccured = false;

        //Send immediately and commit
        setTransactionMode(MODE_DIRECT);
        setFunctionName("IDOC_INBOUND_SINGLE");
        loadDefinition();

        //Set commit flag.
        setParamString("PI_DO_COMMIT", "X");

        for (i = 0; i < getTableCount(); i++) {
            setCurrentTableIndex(i);
            if (compareText(getCurrentTableName(), "PI_IDOC_CONTROL_REC_40") == 0)
                break;
        }

        if(compareText(getCurrentTableName(), "PI_IDOC_CONTROL_REC_40") != 0) {
            throw new RfcException(ERR_SEND, "Structure parameter PI_IDOC_CONTROL_REC_40 not found.");
        }

        //Fill EDI_DC40 structure fields
        fillControlRecord();

        // rows is read once; writeDataRecord adds table rows, not root segments, so the count does
        // not change during the loop.
        rows = getRootCount();
        if (rows > 0) {
            //Data rows
            for (i = 0; i < getTableCount(); i++) {
                setCurrentTableIndex(i);
                if (compareText(getCurrentTableName(), "PT_IDOC_DATA_RECORDS_40") == 0)
                    break;
            }

            if (compareText(getCurrentTableName(), "PT_IDOC_DATA_RECORDS_40") != 0) {
                throw new RfcException(ERR_SEND, "Table parameter PT_IDOC_DATA_RECORDS_40 not found.");
            }

            for (j = 0; j < rows; j++)
                writeDataRecord(getRootSegment(j), 0, 1);
        }

        executeFunction();

        //Read the returned values
        for (i = 0; i < responseParams.size(); i++) {
            // Both exports are read independently, so DOCNUM is taken even when the error flag is
            // set.
            param = (BapiParameter)responseParams.get(i);
            if (compareText(param.getName(), "PE_IDOC_NUMBER") == 0)
                controlRecord.setDocnum(param.getValue());
            else if (compareText(param.getName(), "PE_ERROR_PRIOR_TO_APPLICATION") == 0) {
                if (compareText(param.getValue(), "X") == 0)
                    errorOccured = true;
            }
        }

        if (errorOccured)
            writeStatus(ERR_SEND, "Sync send IDoc failed.");
    }

    /**
     * Finds the definition for a segment name; names shorter than 3 characters return null. Tried
     * in order: the exact name, the name without its last three characters, then the name with its
     * second character swapped ('2' becomes '1', anything else becomes '2'), first whole and then
     * without its last three characters. The first hit wins, and null means none matched. E.g.
     * "E2ABC001" tries "E2ABC001", "E2ABC", "E1ABC001", "E1ABC".
     */
    protected DataNode findSegmentType(String segmentName) {
        int versionChar;
        DataNode info = null;
        TextBuffer segName = new TextBuffer();

        //segment name length
        if(textLength(segmentName) < 3)
            return null;

        //Find the segment info on vector segments
        TextBuffer swappedName = new TextBuffer();
        segName.set(segmentName);

        info = findSegmentByName(segName.getString());
        if(info != null)
            return info;

        // Only names longer than 3 characters are shortened, so a 3-character name is not cut to
        // empty.
        if(segName.length() > 3) {
            segName.setLength(segName.length() - 3); //Remove the last 3 chars
            info = findSegmentByName(segName.getString());
            if(info != null)
                return info;
            segName.set(segmentName);
        }

        //Swap the version digit after the first char ('2' <-> '1')
        versionChar = segName.charAt(1);
        boolean blnIBMGATE = (versionChar == '2');
        segName.crop(0, 1);

        swappedName.set(segName.getString());
        swappedName.append(blnIBMGATE ? "1" : "2");

        segName.set(segmentName);

        segName.removeFirst(2);
        swappedName.append(segName.getString());
        segName.set(swappedName.getString());
        info = findSegmentByName(segName.getString());
        if(info != null)
            return info;
        if(segName.length() > 3) {
            segName.crop(0, segName.length() - 3);
            info = findSegmentByName(segName.getString());
            if(info != null)
                return info;
            segName.crop(0, segName.length() - 1);
        }

        return info;
    }

    /**
     * Linear scan returning the first definition whose type compareText reports equal to segName,
     * or null.
     */
    private DataNode findSegmentByName(String segName)
    {
        DataNode info = null;
        DataNode segmentInfo;

        for (int i = 0; i < segments.size(); i++) {
            segmentInfo = (DataNode)segments.get(i);
            if(compareText(segmentInfo.getSegmentType(), segName) == 0) {
                info = segmentInfo;
                break;
            }
        }

        return info;
    }

    /**
     * Parses one schema element into a segment definition and recurses for nested segments. Its
     * name, minOccurs and maxOccurs come from the element or, for a ref, from the referenced
     * declaration; an element without a name adds nothing, and EDI_DC40 is handed to
     * parseSchemaControl. The new DataNode is numbered segments.size()+1 and appended before its
     * children, so segments holds parents ahead of children. Simple-typed children become fields
     * laid out back to back; others become child segments one level deeper.
     */
    private void parseSchemaSegment(String parentSegment, XmlCursor cs, String segmentPath, int level) {
        int i;
        TextBuffer hsSegmentPath = new TextBuffer();
        int len;
        TextBuffer segmentName = new TextBuffer();
        TextBuffer occurMin = new TextBuffer();
        TextBuffer occurMax = new TextBuffer();
        TextBuffer segmentDoc = new TextBuffer();
        TextBuffer refDefine = new TextBuffer();

        hsSegmentPath.set(segmentPath);
        cs.setXPath(hsSegmentPath.getString());
        len = hsSegmentPath.length();

        for (i = 0; i < cs.getAttributeCount(); i++) {
            if (compareText("name", cs.getAttributeName(i)) == 0)
                segmentName.set(cs.getAttributeValue(i));
            else if (compareText("minOccurs", cs.getAttributeName(i)) == 0)
                occurMin.set(cs.getAttributeValue(i));
            else if (compareText("maxOccurs", cs.getAttributeName(i)) == 0)
                occurMax.set(cs.getAttributeValue(i));
            else if (compareText("ref", cs.getAttributeName(i)) == 0)
                refDefine.set(cs.getAttributeValue(i));
        }

        // The cursor is moved to the referenced declaration by collectSegmentPath, and
        // hsSegmentPath becomes its path, so the documentation and children below are read from
        // that declaration.
        if(refDefine.length() > 0) {
            hsSegmentPath.clear();
            collectSegmentPath(cs, refDefine.getString(), hsSegmentPath);
            len = hsSegmentPath.length();
            if (len == 0) {
                throw new RfcException(ERR_SCHEMA, "Invalid xml schema, can't find xml tag reference.");
            }
            for (i = 0; i < cs.getAttributeCount(); i++) { //Reset current cursor and names
                if (compareText("name", cs.getAttributeName(i)) == 0)
                    segmentName.set(cs.getAttributeValue(i));
                else if (compareText("minOccurs", cs.getAttributeName(i)) == 0)
                    occurMin.set(cs.getAttributeValue(i));
                else if (compareText("maxOccurs", cs.getAttributeName(i)) == 0)
                    occurMax.set(cs.getAttributeValue(i));
            }
        }

        // Nothing is added for an element that ends up without a name.
        if (segmentName.length() == 0)
            return;

        // The control schema yields no segment; it only supplies the IDOCTYP and CIMTYP values.
        if (segmentName.isEqual("EDI_DC40")) { //Parse control schema
            parseSchemaControl(cs, hsSegmentPath.getString());
            return;
        }

        hsSegmentPath.append("/annotation/documentation");
        if (cs.hasXPath(hsSegmentPath.getString())) {
            cs.setXPath(hsSegmentPath.getString());
            segmentDoc.set(cs.getText());
        }
        // Back to the element path before descending into its sequence.
        hsSegmentPath.setLength(len);

        DataNode part = new DataNode();
        part.setSegmentType(segmentName.getString());
        // Numbers are 1-based positions in segments: starting from an empty list, the first parsed
        // segment gets 1 and its first child segment, appended next, gets 2.
        part.setSegmentNumber(segments.size() + 1);
        part.setMaxOccurs(occurMax.toInt());
        part.setMinOccurs(occurMin.toInt());
        part.setParentName(parentSegment);
        part.setDescription(segmentDoc.getString());
        part.setLevel(level);
        segments.add(part);

        hsSegmentPath.append("/complexType/sequence");
        cs.setXPath(hsSegmentPath.getString());
        // Position of this node, kept because the recursion for child segments appends further
        // nodes after it.
        int nPartIndex = segments.size() - 1;
        int childCount = cs.getChildCount();
        TextBuffer childPath = new TextBuffer();
        // Running offset of the next field inside this segment's data.
        int nPos = 0;
        boolean bolSimpleType;
        TextBuffer fieldName = new TextBuffer();
        TextBuffer fieldDesc = new TextBuffer();
        TextBuffer fieldLength = new TextBuffer();
        TextBuffer fieldType = new TextBuffer();
        int childPathLength;

        // Each child of the sequence is addressed by its 1-based position, as in findSegmentPath.
        for (i = 0; i < childCount; i++) {
            childPath.set(hsSegmentPath.getString());
            childPath.append("/[");
            childPath.append(i + 1);
            childPath.append("]");
            cs.setXPath(childPath.getString());
            String structName = "";

            //Find ref first.
            for (int j = 0; j < cs.getAttributeCount(); j++) {
                if (compareText(cs.getAttributeName(j), "ref") == 0) {
                    structName = cs.getAttributeValue(j);
                    break;
                }
            }

            // A ref child is resolved to its declaration; childPath becomes that declaration's
            // path, so the attribute, documentation and type lookups below read the declaration.
            if (textLength(structName) > 0) { //Resolve the referenced element
                childPath.clear();
                collectSegmentPath(cs, structName, childPath);
                if (childPath.length() == 0) {
                    throw new RfcException(ERR_SCHEMA, "Invalid xml schema, can't find xml tag reference.");
                }
                cs.setXPath(childPath.getString());
            }

            //Check simple Type
            bolSimpleType = isSimpleTypeElement(cs);
            if (bolSimpleType) {
                fieldName.clear();
                fieldDesc.clear();
                fieldLength.clear();
                fieldType.clear();

                // Length of the child path, so the documentation and restriction lookups can each
                // be appended and then undone.
                childPathLength = childPath.length();
                for (int j = 0; j < cs.getAttributeCount(); j++) {
                    if (compareText("name", cs.getAttributeName(j)) == 0)
                        fieldName.set(cs.getAttributeValue(j));
                    else if (compareText("type", cs.getAttributeName(j)) == 0)
                        fieldType.set(cs.getAttributeValue(j));
                }

                childPath.append("/annotation/documentation");
                if (cs.hasXPath(childPath.getString())) {
                    cs.setXPath(childPath.getString());
                    fieldDesc.set(cs.getText());
                }
                childPath.setLength(childPathLength);

                //Find type definition
                childPath.append("/simpleType/restriction");
                // A restriction base overrides the type attribute read above.
                if (cs.hasXPath(childPath.getString())) {
                    cs.setXPath(childPath.getString());
                    for (int j = 0; j < cs.getAttributeCount(); j++) {
                        if (compareText("base", cs.getAttributeName(j)) == 0) {
                            fieldType.set(cs.getAttributeValue(j));
                            break;
                        }
                    }
                }
                childPath.setLength(childPathLength);

                //Find MaxLength definition
                childPath.append("/simpleType/restriction/maxLength");
                if (cs.hasXPath(childPath.getString())) {
                    cs.setXPath(childPath.getString());
                    for (int j = 0; j < cs.getAttributeCount(); j++) {
                        if (compareText("value", cs.getAttributeName(j)) == 0) {
                            fieldLength.set(cs.getAttributeValue(j));
                            break;
                        }
                    }
                }

                // Fields are packed without gaps: maxLength values 10, 3 and 35 give offsets 0, 10
                // and 13 and a segment length of 48.
                part.addField(fieldName.getString(),
                       fieldDesc.getString(),
                       fieldType.getString(),
                       nPos,
                       fieldLength.toInt());
                nPos += fieldLength.toInt();
                part.setSegmentLength(nPos);
                segments.setElementAt(part, nPartIndex);
            }
            else
                parseSchemaSegment(part.getSegmentType(), cs, childPath.getString(), level + 1);
        }
    }

    /**
     * Decides whether a schema element is a field: a non-empty type attribute makes it one;
     * otherwise the first child whose local name is simpleType or complexType decides, compared by
     * compareLocalName; with neither, it is treated as a segment.
     */
    private boolean isSimpleTypeElement(XmlCursor cs) {
        String typeName;

        typeName = findAttribute(cs, "type");
        if (textLength(typeName) > 0)
            return true;

        for (int i = 0; i < cs.getChildCount(); i++) {
            String childName = cs.getChildName(i);
            if (compareLocalName(childName, "simpleType") == 0)
                return true;
            else if (compareLocalName(childName, "complexType") == 0)
                return false;
        }

        return false;
    }

    /**
     * Returns the first matching attribute value, or an empty string, so callers test textLength
     * rather than null.
     */
    protected static String findAttribute(XmlCursor cs, String name) {
        for (int i = 0; i < cs.getAttributeCount(); i++) {
            if (compareText(cs.getAttributeName(i), name) == 0)
                return cs.getAttributeValue(i);
        }
        return "";
    }

    /**
     * Scans the children of the EDI_DC40 sequence for the IDOCTYP and CIMTYP declarations and
     * copies their fixed attribute values into the control record. Only children whose element
     * name ends with element are examined, which also accepts prefixed names. A ref that cannot be
     * resolved throws ERR_SCHEMA.
     */
    private void parseSchemaControl(XmlCursor cs, String segmentPath) {
        TextBuffer hsSegmentPath = new TextBuffer();
        TextBuffer elementName = new TextBuffer();
        int len;
        String structName;
        boolean stdIdoc;
        boolean stdCimType;
        int i;

        hsSegmentPath.set(segmentPath);

        hsSegmentPath.append("/complexType/sequence");
        cs.setXPath(hsSegmentPath.getString());
        len = hsSegmentPath.length();

        int childCount = cs.getChildCount();
        for (i = 0; i < childCount; i++) {
            hsSegmentPath.setLength(len);
            hsSegmentPath.append("/[");
            hsSegmentPath.append(i + 1);
            hsSegmentPath.append("]");
            cs.setXPath(hsSegmentPath.getString());
            elementName.set(cs.getElementName());
            if (elementName.endsWith("element")) {
                stdIdoc = false;
                stdCimType = false;
                structName = findAttribute(cs, "ref");

                //Check reference
                if (textLength(structName) > 0) {
                    // A successful lookup leaves the cursor on the referenced declaration, so the
                    // attribute checks below read that declaration's name and fixed value.
                    TextBuffer templFind = new TextBuffer();
                    collectSegmentPath(cs, structName, templFind);
                    if (templFind.length() == 0) {
                        throw new RfcException(ERR_SCHEMA, "Invalid xml schema, can't find xml tag reference.");
                    }
                }

                // The first name attribute decides, so an element sets at most one of the two
                // flags.
                for (int j = 0; j < cs.getAttributeCount(); j++) {
                    if (compareText(cs.getAttributeName(j), "name") == 0) {
                        if (compareText(cs.getAttributeValue(j), "IDOCTYP") == 0) {
                            stdIdoc = true;
                            break;
                        }
                        else if (compareText(cs.getAttributeValue(j), "CIMTYP") == 0) {
                            stdCimType = true;
                            break;
                        }
                    }
                }

                if (stdIdoc) {
                    for (int j = 0; j < cs.getAttributeCount(); j++) {
                        if (compareText(cs.getAttributeName(j), "fixed") == 0) {
                            controlRecord.setIdoctyp(cs.getAttributeValue(j));
                            break;
                        }
                    }
                }

                if (stdCimType) {
                    for (int j = 0; j < cs.getAttributeCount(); j++) {
                        if (compareText(cs.getAttributeName(j), "fixed") == 0) {
                            controlRecord.setCimtyp(cs.getAttributeValue(j));
                            break;
                        }
                    }
                }
            }
        }
    }

    //Add a segment and its children as data rows
    private void writeDataRecord(DataNode segment, int parSeq, int hlLevel) {
        // Appends one row for the segment to the current table, then one row per descendant
        // depth-first. SEGNUM is the row count before the append plus one, PSGNUM is the parent's
        // SEGNUM (0 for a top-level segment), and HLEVEL is the depth starting at 1: with 2 rows
        // present the new row gets SEGNUM 3 and its children PSGNUM 3. SDATA is right-trimmed here
        // whatever segmentTrimEnd says; columns with other names are left untouched.
        TextBuffer resultBuffer = new TextBuffer();
        int i;
        TextBuffer colValue = new TextBuffer();
        int nSequence = getCurrentRowCount();

        setCurrentRowLimit(nSequence + 1);
        setCurrentRowPosition(nSequence);

        segment.setFixNonUnicode(fixNonUnicodeChar);
        segment.writeData(resultBuffer); //Segment data
        resultBuffer.set(ByteCodec.rtrim(resultBuffer.getString()));

        for (i = 0; i < getColumns().size(); i++) {
            colValue.clear();
            colValue.set(((FieldValue)getColumns().get(i)).getName());

            if (colValue.isEqual("SEGNAM")) //Segment name, SEGNAM
                setField(i, getSegmentName(segment));
            else if (colValue.isEqual("MANDT")) //SAP Client, MANDT
                setField(i, controlRecord.getMandt());
            else if (colValue.isEqual("DOCNUM")) //IDoc number, DOCNUM
                setField(i, controlRecord.getDocnum());
            else if (colValue.isEqual("SEGNUM")) { //Segment number
                TextBuffer segmentNumber = new TextBuffer();
                segmentNumber.append(nSequence + 1);
                setField(i, segmentNumber.getString());
            }
            else if (colValue.isEqual("PSGNUM")) { //Parent segment number
                TextBuffer parentNumber = new TextBuffer();
                parentNumber.append(parSeq);
                setField(i, parentNumber.getString());
            }
            else if (colValue.isEqual("HLEVEL")) { //Hierarchy Level, HLEVEL
                TextBuffer level = new TextBuffer();
                level.append(hlLevel);
                setField(i, level.getString());
            }
            else if (colValue.isEqual("SDATA"))
                setField(i, resultBuffer.getString());
        }

        // Recursion comes after the row is filled, since the children's rows move the current row
        // position that setField writes to.
        for (i = 0; i < segment.getChildCount(); i++)
            writeDataRecord(segment.getChild(i), nSequence + 1, hlLevel + 1);
    }

    /**
     * Writes the control record into row 0 of the current table, limiting it to one row and
     * matching columns by name; columns without a match keep their values. It has to run while the
     * control table is current, as both send methods arrange.
     */
    private void fillControlRecord() {
        //Control cursor
        setCurrentRowLimit(1);
        setCurrentRowPosition(0);
        for (int i = 0; i < getColumns().size(); i++) {
            TextBuffer colValue = new TextBuffer();
            FieldValue field = (FieldValue)getColumns().get(i);
            colValue.set(field.getName());

            //Table name, TABNAM
            if (colValue.isEqual("TABNAM"))
                setField(i, controlRecord.getTabnam());
            //SAP Client, MANDT
            else if (colValue.isEqual("MANDT"))
                setField(i, controlRecord.getMandt());
            //IDoc number, DOCNUM
            else if (colValue.isEqual("DOCNUM"))
                setField(i, controlRecord.getDocnum());
            else if (colValue.isEqual("DOCREL"))
                setField(i, controlRecord.getDocrel());
            //IDoc status. STATUS
            else if (colValue.isEqual("STATUS"))
                setField(i, controlRecord.getStatus());
            //Direction. DIRECT
            else if (colValue.isEqual("DIRECT"))
                setField(i, controlRecord.getDirect());
            //Output Mode. OUTMOD
            else if (colValue.isEqual("OUTMOD"))
                setField(i, controlRecord.getOutmod());
            else if (colValue.isEqual("EXPRSS"))
                setField(i, controlRecord.getExprss());
            //Test flag. TEST
            else if (colValue.isEqual("TEST"))
                setField(i, controlRecord.getTest());
            //IDoc Type. IDOCTYP
            else if (colValue.isEqual("IDOCTYP"))
                setField(i, controlRecord.getIdoctyp());
            //Extension. CIMTYP
            else if (colValue.isEqual("CIMTYP"))
                setField(i, controlRecord.getCimtyp());
            //Message Type. MESTYP
            else if (colValue.isEqual("MESTYP"))
                setField(i, controlRecord.getMestyp());
            //Message Code. MESCOD
            else if (colValue.isEqual("MESCOD"))
                setField(i, controlRecord.getMescod());
            //MESFCT
            else if (colValue.isEqual("MESFCT"))
                setField(i, controlRecord.getMesfct());
            //STD
            else if (colValue.isEqual("STD"))
                setField(i, controlRecord.getStd());
            //STDVRS
            else if (colValue.isEqual("STDVRS"))
                setField(i, controlRecord.getStdvrs());
            //STDMES
            else if (colValue.isEqual("STDMES"))
                setField(i, controlRecord.getStdmes());
            //Sender Port. SNDPOR
            else if (colValue.isEqual("SNDPOR"))
                setField(i, controlRecord.getSndpor());
            //Sender Partner Type. SNDPRT
            else if (colValue.isEqual("SNDPRT"))
                setField(i, controlRecord.getSndprt());
            //Sender Partner Function. SNDPFC
            else if (colValue.isEqual("SNDPFC"))
                setField(i, controlRecord.getSndpfc());
            //Sender Partner Number. SNDPRN
            else if (colValue.isEqual("SNDPRN"))
                setField(i, controlRecord.getSndprn());
            //SNDSAD
            else if (colValue.isEqual("SNDSAD"))
                setField(i, controlRecord.getSndsad());
            //SNDLAD
            else if (colValue.isEqual("SNDLAD"))
                setField(i, controlRecord.getSndlad());
            //Receiver Port. RCVPOR
            else if (colValue.isEqual("RCVPOR"))
                setField(i, controlRecord.getRcvpor());
            //Receiver Partner Type. RCVPRT
            else if (colValue.isEqual("RCVPRT"))
                setField(i, controlRecord.getRcvprt());
            //Receiver Partner Function. RCVPFC
            else if (colValue.isEqual("RCVPFC"))
                setField(i, controlRecord.getRcvpfc());
            //Receiver Partner Number. RCVPRN
            else if (colValue.isEqual("RCVPRN"))
                setField(i, controlRecord.getRcvprn());
            //RCVSAD
            else if (colValue.isEqual("RCVSAD"))
                setField(i, controlRecord.getRcvsad());
            //RCVLAD
            else if (colValue.isEqual("RCVLAD"))
                setField(i, controlRecord.getRcvlad());
            //IDoc Create Date. CREDAT
            else if (colValue.isEqual("CREDAT"))
                setField(i, controlRecord.getCredat());
            //IDoc Create Time. CRETIM
            else if (colValue.isEqual("CRETIM"))
                setField(i, controlRecord.getCretim());
            //References. REFINT
            else if (colValue.isEqual("REFINT"))
                setField(i, controlRecord.getRefint());
            else if (colValue.isEqual("REFINT"))
                setField(i, controlRecord.getRefint());
            //References. REFGRP
            else if (colValue.isEqual("REFGRP"))
                setField(i, controlRecord.getRefgrp());
            //References. REFMES
            else if (colValue.isEqual("REFMES"))
                setField(i, controlRecord.getRefmes());
            //Archive Key. ARCKEY
            else if (colValue.isEqual("ARCKEY"))
                setField(i, controlRecord.getArckey());
            //Serialization field. SERIAL
            else if (colValue.isEqual("SERIAL"))
                setField(i, controlRecord.getSerial());
        }
    }

    /**
     * Stores the value as text on the current row's column, and also as its string value when
     * isColumnStrIncluded is true.
     */
    private void setField(int fieldIndex, String value) {
        FieldValue field = (FieldValue)getColumns().get(fieldIndex);
        field.setValueText(value);
        if (isColumnStrIncluded())
          field.setStringValue(value);
    }

    /**
     * With useSegmentType set and a non-empty segment definition, the definition name is used;
     * otherwise the segment type. Both writeSegmentRecord and writeDataRecord name segments
     * through this method.
     */
    protected String getSegmentName(DataNode segment) {
        if (useSegmentType && textLength(segment.getSegmentDefinition()) > 0)
            return segment.getSegmentDefinition();
        else
            return segment.getSegmentType();
    }

    /**
     * Handles the session options by name: Encoding and the four boolean options can be read and
     * set, SegmentType can only be read (a set request changes nothing), and other names go to the
     * superclass. Booleans are read back as "true" or "false"; set requests here return an empty
     * string.
     */
    @Override
    protected String handleParameter(ConfigEntry option) throws RfcException {
        if (option.isName("Encoding")) {
            if (option.isGet())
                return encoding.getString();
            else
                encoding.set(option.getValue());
        }
        else if (option.isName("SegmentType")) {
            if (option.isGet())
                return getCurrentSegmentDefinition();
        }
        else if (option.isName("UseSegmentType")) {
            if (option.isGet())
                return "" + useSegmentType;
            else
                useSegmentType = option.getBoolean();
        }
        else if (option.isName("SegmentTrimEnd")) {
            if (option.isGet())
                return "" + segmentTrimEnd;
            else
                segmentTrimEnd = option.getBoolean();
        }
        else if (option.isName("FixNonUnicodeChar")) {
            if (option.isGet())
                return "" + fixNonUnicodeChar;
            else
                fixNonUnicodeChar = option.getBoolean();
        }
        else if (option.isName("PreserveStartWS")) {
            if (option.isGet())
                return "" + preserveStartWs;
            else
                preserveStartWs = option.getBoolean();
        }
        else
            return super.handleParameter(option);

        return "";
    }
}
