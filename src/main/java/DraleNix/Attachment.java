package DraleNix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;

/** One file of an archive list: its name, where its data comes from, and its details. */
class Attachment {
    private String path = "";
    private String name = "";
    private InputStream stream;
    private byte[] data;
    private long size = -1;
    private long lastModified;
    private long offset;
    private String type;
    private String extension;
    private String title = "";

    Attachment() {
    }

    Attachment(String path) {
        this(path, new File(path).getName());
    }

    Attachment(String path, String name) {
        this.path = path;
        this.name = name;
        this.lastModified = new File(path).lastModified();
    }

    Attachment(String name, InputStream stream) {
        this.name = name;
        this.stream = stream;
        this.lastModified = System.currentTimeMillis();
    }

    public long getSize() {
        if (size >= 0) {
            return size;
        }
        if (data != null) {
            return data.length;
        }
        return path.isEmpty() ? 0 : new File(path).length();
    }

    public void setSize(long size) throws BitStreamException {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) throws BitStreamException {
        this.name = name;
    }

    public long getLastModified() {
        return lastModified;
    }

    void setLastModified(long time) {
        lastModified = time;
    }

    public String getType() {
        if (type == null) {
            String t = URLConnection.guessContentTypeFromName(name);
            return t == null ? "application/octet-stream" : t;
        }
        return type;
    }

    public void setType(String type) throws BitStreamException {
        this.type = type;
    }

    public long getOffset() {
        return offset;
    }

    void setOffset(long offset) {
        this.offset = offset;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) throws BitStreamException {
        this.path = path == null ? "" : path;
    }

    /** The data: as set, else read once from the stream or the file. */
    public byte[] getData() throws BitStreamException {
        try {
            if (data == null && stream != null) {
                data = stream.readAllBytes();
                stream = null;
            } else if (data == null && !path.isEmpty()) {
                return Files.readAllBytes(new File(path).toPath());
            }
        } catch (IOException e) {
            throw (BitStreamException) new BitStreamException(300, "Cannot read \"" + (path.isEmpty() ? name : path) + "\": " + e.getMessage()).initCause(e);
        }
        return data == null ? new byte[0] : data;
    }

    public void setData(byte[] data) throws BitStreamException {
        this.data = data;
        this.size = -1;
    }

    public String getExtension() {
        if (extension == null) {
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot + 1);
        }
        return extension;
    }

    public void setExtension(String extension) throws BitStreamException {
        this.extension = extension;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) throws BitStreamException {
        this.title = title;
    }
}
