package DraleNix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A zip archive and its file list. execute() writes the archive named by
 * setName from the list, commit() extracts it into the setFileName directory;
 * readFrom/writeTo read and write the archive from and to streams.
 * The archive is read from the content when one is set.
 */
class Session implements SessionSetter {
    boolean initializing;
    private final AttachmentListener listener;
    private final Object owner;
    private final Vector<Attachment> attachments = new Vector<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean debug;
    private String name = "";
    private String contentType = "";
    private String description = "";
    private String title = "";
    private String fileName = "";
    private String sessionName = "";
    private boolean compressed;
    private boolean multipart;
    private boolean encoded;
    private byte[] content;
    private OutputStream lastOut;

    Session(AttachmentListener listener, Object owner) {
        this.listener = listener;
        this.owner = owner;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) throws BitStreamException {
        this.name = name == null ? "" : name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) throws BitStreamException {
        this.contentType = contentType;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) throws BitStreamException {
        this.description = description;
    }

    @Override
    public void setTitle(String title) throws BitStreamException {
        this.title = title;
    }

    @Override
    public void setFileName(String path) throws BitStreamException {
        this.fileName = path == null ? "" : path;
    }

    public void setSessionName(String sessionName) throws BitStreamException {
        this.sessionName = sessionName;
    }

    /** Charset of the entry names: UTF-8 when encoded, else the platform default. */
    public String getCharset() {
        return encoded ? "UTF-8" : Charset.defaultCharset().name();
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) throws BitStreamException {
        this.compressed = compressed;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public void setMultipart(boolean multipart) throws BitStreamException {
        this.multipart = multipart;
    }

    public boolean isEncoded() {
        return encoded;
    }

    @Override
    public void setEncoded(boolean encoded) throws BitStreamException {
        this.encoded = encoded;
    }

    public void setContent(byte[] content) throws BitStreamException {
        this.content = content;
    }

    public void setHeader(String name, String value) throws BitStreamException {
        headers.put(name.toLowerCase(), value);
    }

    public String getHeader(String name) throws BitStreamException {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    public Vector<Attachment> attachments() {
        return attachments;
    }

    public void clearFlags() throws BitStreamException {
        compressed = false;
        multipart = false;
        encoded = false;
    }

    public void reset() throws BitStreamException {
        release();
        headers.clear();
        name = contentType = description = title = fileName = sessionName = "";
        clearFlags();
    }

    public void release() throws BitStreamException {
        attachments.clear();
        content = null;
    }

    public void flushStream() throws BitStreamException {
        try {
            if (lastOut != null) {
                lastOut.flush();
            }
        } catch (IOException e) {
            throw (BitStreamException) new BitStreamException(301, e.getMessage()).initCause(e);
        }
    }

    /** Writes the archive file named by setName. */
    public void execute() throws BitStreamException {
        if (name.isEmpty()) {
            throw new BitStreamException(302, "No archive name given.");
        }
        try (OutputStream out = new FileOutputStream(name)) {
            writeTo(out);
        } catch (IOException e) {
            throw (BitStreamException) new BitStreamException(301, e.getMessage()).initCause(e);
        }
    }

    /** Extracts the archive into the setFileName directory. */
    public void commit() throws BitStreamException {
        try (InputStream in = open()) {
            read(in, true);
        } catch (IOException e) {
            throw (BitStreamException) new BitStreamException(301, e.getMessage()).initCause(e);
        }
    }

    /** Reads the file list and data of an archive. */
    public void readFrom(InputStream in) throws BitStreamException {
        try {
            read(in, false);
        } catch (IOException e) {
            throw (BitStreamException) new BitStreamException(301, e.getMessage()).initCause(e);
        }
    }

    public void writeTo(OutputStream target) throws BitStreamException {
        long[] written = {0};
        lastOut = target;
        try {
            ZipOutputStream zip = new ZipOutputStream(new FilterOutputStream(target) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    written[0] += len;
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    written[0]++;
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            }, Charset.forName(getCharset()));
            if (!description.isEmpty()) {
                zip.setComment(description);
            }
            for (int i = 0; i < attachments.size(); i++) {
                Attachment a = attachments.get(i);
                if (cancelled(i)) {
                    continue;
                }
                byte[] data = a.getData();
                ZipEntry e = new ZipEntry(a.getName());
                e.setTime(a.getLastModified() > 0 ? a.getLastModified() : System.currentTimeMillis());
                if (!compressed) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    e.setMethod(ZipEntry.STORED);
                    e.setSize(data.length);
                    e.setCompressedSize(data.length);
                    e.setCrc(crc.getValue());
                }
                zip.flush();
                a.setOffset(written[0]);
                zip.putNextEntry(e);
                zip.write(data);
                zip.closeEntry();
                progress(data, a.getName(), i);
            }
            zip.close();
        } catch (IOException e) {
            error(e);
        }
    }

    private InputStream open() throws IOException {
        if (content != null) {
            return new ByteArrayInputStream(content);
        }
        if (name.isEmpty()) {
            throw new BitStreamException(302, "No archive name given.");
        }
        return new FileInputStream(name);
    }

    private void read(InputStream in, boolean extract) throws IOException {
        ZipInputStream zip = new ZipInputStream(in, Charset.forName(getCharset()));
        if (!extract) {
            attachments.clear();
        }
        ZipEntry e;
        for (int i = 0; (e = zip.getNextEntry()) != null; i++) {
            if (e.isDirectory() || cancelled(i)) {
                continue;
            }
            byte[] data = zip.readAllBytes();
            if (extract) {
                File target = new File(fileName.isEmpty() ? "." : fileName, e.getName());
                if (!target.getCanonicalFile().toPath().startsWith(
                        new File(fileName.isEmpty() ? "." : fileName).getCanonicalFile().toPath())) {
                    continue;
                }
                boolean[] overwrite = {false};
                if (target.exists() && listener != null) {
                    listener.onList(new String[] {target.getPath()}, overwrite);
                }
                if (target.exists() && !overwrite[0]) {
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(data);
                }
                target.setLastModified(e.getTime());
            } else {
                Attachment a = new Attachment();
                a.setName(e.getName());
                a.setData(data);
                a.setLastModified(e.getTime());
                attachments.add(a);
            }
            progress(data, e.getName(), i);
        }
    }

    private boolean cancelled(int index) {
        boolean[] cancel = {false};
        if (listener != null) {
            listener.onStatus(index, cancel);
        }
        return cancel[0];
    }

    private void progress(byte[] data, String entry, int index) {
        if (listener != null) {
            listener.onData(data, entry, data.length, 100);
            listener.onIndex(index);
        }
    }

    private void error(IOException e) throws BitStreamException {
        boolean[] ignore = {false};
        if (listener != null) {
            listener.onError(name, 301, 0, e.getMessage(), ignore);
        }
        if (!ignore[0]) {
            throw (BitStreamException) new BitStreamException(301, e.getMessage()).initCause(e);
        }
    }
}
