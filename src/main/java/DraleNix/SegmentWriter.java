package DraleNix;

import java.util.Vector;

/**
 * Exports IDoc segments. Segments that are still open are kept on a stack
 * until they are ended. Listener callbacks are forwarded to the target when
 * it is an {@link IdocListener}.
 */
public class SegmentWriter extends IdocSession implements IdocListener
{
    private final static int FORMAT_TEXT   = 0;
    private final static int FORMAT_BINARY = 1;
    
    private final static int ERROR_INVALID_FORMAT = 840;
    private final static int ERROR_SEGMENT_NOT_FOUND = 845;
    private final static int ERROR_NO_CURRENT_SEGMENT = 846;
    
    /**
     * Constructs the writer
     */
    public SegmentWriter(Object target, Object options)
    {
        super(target, options);
        if(target instanceof IdocListener)
        {
            this.delegate = (IdocListener)target;
        }
        // Field initializers have already created currentSegment and segmentStack when this runs.
        this.resetSegments();        
    }

    @Override
    public void onError(int code, String text)
    {
        if(this.delegate != null)
        {
            this.delegate.onError(code, text);
        }
    }

    @Override
    public void onMessage(String text)
    {
        if(this.delegate != null)
        {
            this.delegate.onMessage(text);
        }
    }

    @Override
    public void onWarning(String text)
    {
        if(this.delegate != null)
        {
            this.delegate.onWarning(text);
        }
    }

    @Override
    public void onDocument(byte[] data, String text, String tableName, String fieldName, boolean[] flags)
    {
        if(this.delegate != null)
        {
            this.delegate.onDocument(data, text, tableName, fieldName, flags);
        }
    }

    @Override
    public void onData(byte[] data)
    {
        if(this.delegate != null)
        {
            this.delegate.onData(data);
        }
    }

    @Override
    public void onStatus(int code, String text, int value)
    {
        if(this.delegate != null)
        {
            this.delegate.onStatus(code, text, value);
        }
    }

    /**
     * The write methods route to the on methods. Their data reaches the target only when it is an
     * IdocListener and is dropped otherwise.
     */
    @Override
    public void onBytesReceived(byte[] data)
    {
        onData(data);
    }

    @Override
    public void writeStatus(int code, String text)
    {
        onError(code, text);
    }

    @Override
    public void writeMessage(String text)
    {
        onMessage(text);
    }

    @Override
    public void writeText(String text)
    {
        onWarning(text);
    }

    @Override
    public void writeRow(byte[] data, String text, String tableName, String fieldName, boolean[] flags)
    {
        onDocument(data, text, tableName, fieldName, flags);
    }

    /**
     * Resets the internal segment values
     */
    private void resetSegments()
    {
        this.format = FORMAT_TEXT;
        this.currentSegment.reset();
        this.segmentStack.clear();        
    }
    
    /**
     * Resets the instance.
     */
    @Override
    public int reset()
    {
        this.resetSegments();
        return super.reset();
    }
    
    /**
     * Sets the format for segment export.
     */
    public int setFormat(int format)
    {
        // Only 0 (text) and 1 (binary) are accepted. Anything else throws code 840 and keeps the
        // current format.
        if(format != FORMAT_TEXT && format != FORMAT_BINARY)
        {
            throw new RfcException(ERROR_INVALID_FORMAT, "Invalid export format.");
        }
        
        this.format = format;
        return 0;
    }

    /**
     * Returns the format for segment export.
     */
    public int getFormat()
    {
        return this.format;
    }

    /**
     * Finish current segment and start of a new segment with segment type of 
     * <code>segmentType</code>
     */
    public void startSegment(String segmentType)
    {
        // An unknown segment type throws code 845 before any state changes.
        DataNode segmentMeta = findSegmentType(segmentType);
        if(segmentMeta == null)
        {
            TextBuffer buf = new TextBuffer();
            buf.append("Can't find segment name ");
            buf.append(segmentType);
            buf.append(". ");
            buf.append("Please make sure the segment name exists in current retrieved segment list.");
            
            throw new RfcException(ERROR_SEGMENT_NOT_FOUND, buf.getText());
        }
        
        // keep the current segment on the stack if one was started
        String currentType = this.currentSegment.getTagName();
        int count = textLength(currentType);
        if(count != 0)
        {
            // A copy is stacked, so the reset of currentSegment below leaves the stacked owner
            // intact.
            this.pushSegment(this.currentSegment);
        }
        
        // refresh the current segment and start a new segment
        this.currentSegment.reset();
        // The new segment starts as a copy of the segment type's metadata.
        segmentMeta.copyTo(this.currentSegment);
    }
    
    /**
     * Ends the current segment. A top level segment is written directly,
     * a nested one is added to its owner segment, which becomes the current
     * segment again.
     */
    public void endSegment()
    {        
        // write the last segment directly
        if(this.peekSegmentStack() == null)
        {
            // With no open owner, the segment is top-level. It is recorded as a root, written at
            // once (as text when the format is text) and cleared.
            this.addRootSegment(this.currentSegment);
            this.writeSegment(this.currentSegment, this.format == FORMAT_TEXT);
            this.currentSegment.reset();
            return;
        }
        
        // get last retrieved segment(owner segment) and set as its parent
        // of current segment
        DataNode ownerSegment = this.peekSegmentStack();
        // The child goes into the stacked owner itself, so popSegment below copies the owner back
        // with this child included.
        ownerSegment.addChild(this.currentSegment);
        this.currentSegment.reset();
        
        // set the owner segment as current segment
        this.popSegment(this.currentSegment);
    }

    /**
     * Sends the document once all of its segments are complete.
     */
    @Override
    public void sendIdoc()
    {
        // Sending needs at least one root segment, no open owner segments and no started current
        // segment. Otherwise code 847 is thrown.
        if(this.getRootCount() != 0 && this.segmentStack.size() <= 0
            && textLength(this.currentSegment.getTagName()) <= 0)
        {
            super.sendIdoc();
            return;
        }

        throw new RfcException(847,
            "Invalid document structure. Verify all open segments are closed and call EndIDoc before attempting this operation.");
    }
    
    /**
     * Starts a new document; the binary format begins with a header.
     */
    public void startIdoc()
    {
        this.clearRootSegments();
        this.openOutput();
        // Binary output opens with a header; text output restarts the segment counter at 1.
        if(this.format == FORMAT_BINARY)
		{
		    this.writeHeader();
		}
		else
		{
		    this.segmentCounter = 1;
		}
    }
    
    /**
     * Closes the writer; the binary format ends with a footer.
     */
    public void endIdoc()
    {
        if(this.format == FORMAT_BINARY)
        {
            // Only binary output ends with a footer; both formats close the writer.
            this.writeFooter();
        }
        this.closeWriter();
    }
    
    /**
     * Builds the record text for the current format and writes it.
     */
    public void writeControlRecord()
    {
        TextBuffer sb = new TextBuffer();
	    // Text format writes the document body and binary writes the control record. Only text
	    // ends the record with a newline.
	    if(this.format == FORMAT_TEXT)
	    {
	        this.writeDocumentBody(sb);
	    }
	    else
	    {
	        this.writeControlRecord(sb);
	    }
		
		this.writeOutput(sb.getText());
		
		if(this.format == FORMAT_TEXT)
		{
	        this.writeNewline();
		}
    }
    
    /**
     * Sets a field value of the current segment.
     */
    public void setFieldValue(String name, String value)
    {
        // check to see whether we have started the current segment
        if(textLength(this.currentSegment.getTagName()) == 0)
        {
            throw new RfcException(ERROR_NO_CURRENT_SEGMENT, 
                "Current segment not found, invoke StartSegment before attempting this operation.");
        }
        
        // write the fields in current segment
        this.currentSegment.setFieldValue(name, value);
    }
    
    /**
     * Pushes a copy of the given segment onto the segment stack.
     */
    private void pushSegment(DataNode segment)
    {
        // Stacking a copy keeps later changes to the passed segment out of the stack.
        DataNode copy = new DataNode();
        segment.copyTo(copy);
        this.segmentStack.add(copy);
    }
    
    /**
     * Returns the last recorded owner segment. If no valid owner segment 
     * available, a null value will be returned.
     */
    private DataNode peekSegmentStack()
    {
        int stackSize = this.segmentStack.size();
        if(stackSize == 0)
        {
            return null;
        }
    
        return (DataNode)this.segmentStack.get(stackSize - 1);
    }
    
    /**
     * Pop from the stack and copy the last recorded owner segment to
     * the given instance and remove the last recorded owner segment
     */
    private void popSegment(DataNode segment)
    {
        int stackSize = this.segmentStack.size();
        if(stackSize == 0)
        {
            // With an empty stack, the given segment is left as it is.
            return;
        }
    
        DataNode ownerSegment = 
            (DataNode)this.segmentStack.get(stackSize - 1);
        ownerSegment.copyTo(segment);
        // Removing the top entry makes the next owner down the one endSegment adds to.
        this.segmentStack.removeElementAt(stackSize - 1);
    }
    
    private IdocListener delegate = null;
    
    // specify the format of control record
    private int format;
    
    // specify current segment, use this to cache the segment instance
    // since we back reference the segment from the stack, so that we have
    // the path to process hierarchical level of data
    private DataNode currentSegment = new DataNode();
    /**
     * Stores the open owner segments.
     */
    private Vector segmentStack = new Vector();
}
