/*
 * Wraps a Session that holds a named, typed body of content plus a list of attachments, and
 * exposes the session's properties through plain getters and setters. The three-argument
 * constructor hands this object to the Session constructor and applies default settings. After
 * that, each method forwards to the session, and every checked BitStreamException is rethrown as
 * an unchecked RuntimeWrapper so callers need no throws clause. The AttachmentListener callbacks
 * at the end pass status, index, error, list and data events on to an optional outer listener,
 * which can be swapped at any time.
 */
package DraleNix;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class AttachmentList implements AttachmentListener {


    /**
     * Holds all state and is created once, in the three-argument constructor; the other two
     * constructors reach it with null arguments.
     */
    private Session          session = null;
    /**
     * Receiver of the forwarded callbacks; while it is null, every callback does nothing.
     */
    private AttachmentListener listener = null;


    public AttachmentList(){
        this(null);
    }

    public AttachmentList(AttachmentListener _listener){
        this(_listener, null);
    }


    /**
     * Passes this as the first Session argument, and also as the requester when none is given, so
     * a null requester never reaches Session.
     */
    public AttachmentList(AttachmentListener _listener, Object requester){
        super();

        this.listener  = _listener;

        try {
            this.session = new Session(this, requester == null ? this : requester);
            // The initializing flag is raised only while the default setters below run, and is
            // lowered once they are done.
            session.initializing = true;
            // Defaults are debug off, empty name, content type and description, multipart and
            // encoded on, and compression off. Name, description and encoded go through the
            // SessionSetter view of the session; the rest are set directly.
            session.setDebug(false);

            ((SessionSetter)session).setName("");
            session.setContentType("");
            ((SessionSetter)session).setDescription("");
            session.setMultipart(true);
            ((SessionSetter)session).setEncoded(true);
            session.setCompressed(false);
        }
        catch (BitStreamException ex){
        }

        session.initializing = false;
    }


    /**
     * Takes effect for the next callback; passing null silences forwarding.
     */
    public void setListener(AttachmentListener _listener){
        this.listener = _listener;
    }


    public String getSourceName(){
        return session.getName();
    }


    public void setSourceName(String _name){
        try {
            ((SessionSetter)session).setName(_name);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public String getContentType(){
        return session.getContentType();
    }


    public void setContentType(String _contentType){
        try {
            session.setContentType(_contentType);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public String getDescription(){
        return session.getDescription();
    }


    public void setDescription(String _description){
        try {
            ((SessionSetter)session).setDescription(_description);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Indexes are positions in the session's attachment list, which every per-index accessor below
     * shares.
     */
    public void removeAttachment(int index){
        session.attachments().removeElementAt(index);
    }


    public void clearAttachments(){
        session.attachments().clear();
    }


    /**
     * Each add variant builds an Attachment from nothing, a path, a path and a name, or a name and
     * a stream, and hands it to the session's attachment list.
     */
    public void addEmptyAttachment(){
        session.attachments().add(new Attachment());
    }


    public void addAttachment(String _path){
        session.attachments().add(new Attachment(_path));
    }


    public void addAttachment(String _path, String _name){
        session.attachments().add(new Attachment(_path, _name));
    }


    public void addAttachment(String _name, InputStream _in){
        session.attachments().add(new Attachment(_name, _in));
    }


    public int getAttachmentCount(){
        return session.attachments().size();
    }


    public long getAttachmentSize(int index){
        return session.attachments().elementAt(index).getSize();
    }


    public void setAttachmentSize(int index, long _size){
        try {
            session.attachments().elementAt(index).setSize(_size);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public String getAttachmentName(int index){
        return session.attachments().elementAt(index).getName();
    }


    public void setAttachmentName(int index, String _name){
        try {
            session.attachments().elementAt(index).setName(_name);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public long getAttachmentTimestamp(int index){
        return session.attachments().elementAt(index).getLastModified();
    }


    public String getAttachmentType(int index){
        return session.attachments().elementAt(index).getType();
    }


    public void setAttachmentType(int index, String _type){
        try {
            session.attachments().elementAt(index).setType(_type);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public long getAttachmentOffset(int index){
        return session.attachments().elementAt(index).getOffset();
    }


    public String getAttachmentPath(int index){
        return session.attachments().elementAt(index).getPath();
    }


    public void setAttachmentPath(int index, String _path){
        try {
            session.attachments().elementAt(index).setPath(_path);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public byte[] getAttachmentData(int index){
        return session.attachments().elementAt(index).getData();
    }


    /**
     * Decodes the attachment bytes with the session charset, or with the platform default charset
     * when the session charset is empty. An unknown charset name becomes a BitStreamException that
     * names the charset, and is then wrapped in RuntimeWrapper like the other failures.
     */
    public String getAttachmentText(int index){
        String charset = session.getCharset();
        String text;

        try {
            byte[] data = session.attachments().elementAt(index).getData();
            if (!charset.isEmpty()){
                text = new String(data, charset);
            }
            else{
                text = new String(data);
            }
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
        catch (UnsupportedEncodingException e){
            throw new RuntimeWrapper(new BitStreamException("Cannot get Files_InputData as String using charset '" + charset + "'. " + e.getMessage()));
        }
        return text;
    }


    /**
     * Stores a clone of the array, so later writes by the caller into data do not reach the
     * attachment; null is passed on as null.
     */
    public void setAttachmentData(int index, byte[] data){
        try {
            session.attachments().elementAt(index).setData(data != null ? data.clone() : null);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Hands over only the slice of count bytes starting at offset, taken through ByteUtil.copyOf.
     */
    public void setAttachmentData(int index, byte[] data, int offset, int count){
        try {
            session.attachments().elementAt(index).setData(ByteUtil.copyOf(data, offset, count));
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Encodes the text with the platform default charset via String.getBytes; a null text throws
     * NullPointerException before the attachment is touched.
     */
    public void setAttachmentDataFromText(int index, String text){
        try {
            session.attachments().elementAt(index).setData(text.getBytes());
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public String getAttachmentExtension(int index){
        return session.attachments().elementAt(index).getExtension();
    }


    public void setAttachmentExtension(int index, String _extension){
        try {
            session.attachments().elementAt(index).setExtension(_extension);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public String getAttachmentTitle(int index){
        return session.attachments().elementAt(index).getTitle();
    }


    public void setAttachmentTitle(int index, String _title){
        try {
            session.attachments().elementAt(index).setTitle(_title);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public boolean isCompressed(){
        return session.isCompressed();
    }


    public void setMultipart(boolean encodeMultiPart){
        try {
            session.setMultipart(encodeMultiPart);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public boolean isMultipart(){
        return session.isMultipart();
    }


    public void setEncoded(boolean encodeContent){
        try {
            ((SessionSetter)session).setEncoded(encodeContent);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Clones the array in the same way as setAttachmentData, so the caller's later changes do not
     * alter the stored content; null passes through.
     */
    public void setContent(byte[] content){
        try {
            session.setContent(content != null ? content.clone() : null);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Only the slice of count bytes starting at offset becomes the content.
     */
    public void setContent(byte[] content, int offset, int count){
        try {
            session.setContent(ByteUtil.copyOf(content, offset, count));
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Passes the session charset to ByteUtil.encode, matching the charset that getAttachmentText
     * uses for decoding.
     */
    public void setContentFromText(String content){
        try {
            session.setContent(ByteUtil.encode(content, session.getCharset()));
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public boolean isEncoded(){
        return session.isEncoded();
    }


    public void setCompressed(boolean compressData){
        try {
            session.setCompressed(compressData);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void reset(){
        try {
            session.reset();
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void setHeader(String name, String value){
        try {
            session.setHeader(name, value);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void execute(){
        try {
            session.execute();
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public String getHeader(String name){
        try {
            return session.getHeader(name);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void setSessionName(String name){
        try {
            session.setSessionName(name);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void setTitle(String sTitle){
        try {
            ((SessionSetter)session).setTitle(sTitle);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void clearFlags(){
        try {
            session.clearFlags();
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void setFileName(String path){
        try {
            ((SessionSetter)session).setFileName(path);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void commit(){
        try {
            session.commit();
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void release(){
        try {
            session.release();
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void readFrom(InputStream source){
        try {
            session.readFrom(source);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    public void writeTo(OutputStream target){
        try {
            session.writeTo(target);
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * Does nothing when session is null; otherwise it flushes and wraps failures like the other
     * forwards.
     */
    public void flushSession(){
        try {
            if (session != null){
                session.flushStream();
            }
        }
        catch (BitStreamException ex){
            throw new RuntimeWrapper(ex);
        }
    }


    /**
     * The same _cancel array object is passed on, so a value the outer listener writes into it is
     * visible to whoever called this method. With no listener the array is left untouched.
     */
    @Override
    public void onStatus(int current, boolean[] _cancel){
        if (listener != null){
            listener.onStatus(current, _cancel);
        }
    }


    @Override
    public void onIndex(int count){
        if (listener != null){
            listener.onIndex(count);
        }
    }


    /**
     * Like onStatus, the _cancel array is forwarded by reference for the outer listener to write
     * into.
     */
    @Override
    public void onError(String method, int errorcode, int pos, String message, boolean[] _cancel){
        if (listener != null){
            listener.onError(method, errorcode, pos, message, _cancel);
        }
    }


    @Override
    public void onList(String[] contentTypes, boolean[] _cancel){
        if (listener != null){
            listener.onList(contentTypes, _cancel);
        }
    }


    /**
     * The content array is forwarded as received, without a copy.
     */
    @Override
    public void onData(byte[] content, String name, long posInList, int totalCount){
        if (listener != null){
            listener.onData(content, name, posInList, totalCount);
        }
    }

}
