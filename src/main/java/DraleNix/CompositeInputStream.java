/*
 * Presents the streams of a catalog's entries as one continuous input stream, reading each entry
 * in catalog order up to its recorded length. Every chunk read is fed to a CRC digest and counted,
 * then passed to the file system's write before it is returned. A segment ends when its length is
 * reached or its stream yields no bytes. Its stream is then closed, the digest, byte count and a
 * completion flag are stored on the factory's entry for that index, and the cursor moves on.
 * Entries whose stream is null and whose path open returns null are skipped.
 */
package DraleNix;

import java.io.IOException;
import java.io.InputStream;

class CompositeInputStream extends InputStream implements InputStreamSource
{
  private SourceCatalog sourceCatalog = null;
  
  private SourceFactory sourceFactory = null;
  
  private FileSystem fileSystem = null;
  
  private long bytesRead = 0L;
  
  private long bytesWritten = 0L;
  
  private InputStream currentStream = null;
  
  private boolean streamOpen = false;
  
  private int sourceIndex = 0;
  
  /**
   * Single-byte scratch array so the one-byte read can reuse the bulk read path.
   */
  private byte[] buffer = new byte[1];
  
  /**
   * Reset at the start of each segment, so the value stored when the segment closes covers only
   * that entry's bytes.
   */
  private CrcChecksum digest = new CrcChecksum();
  
  private long segmentRead = 0L;
  
  private long segmentLength = 0L;
  
  public CompositeInputStream(SourceCatalog catalog, SourceFactory factory, FileSystem fileSystem) {
    this.fileSystem = fileSystem;
    this.sourceCatalog = catalog;
    this.sourceFactory = factory;
  }
  
  @Override
  public int read() throws IOException {
    // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 comes back as 255 and
    // cannot be mistaken for end of stream.
    return read(this.buffer, 0, 1) < 0 ? -1 : this.buffer[0] & 0xff;
  }
  
  @Override
  public int read(byte[] data, int offset, int length) {
    // Stays -1 unless a chunk is read, so -1 is returned once the catalog is exhausted or no
    // stream could be opened.
    int result = -1;
    while (length > 0 && this.sourceIndex < this.sourceCatalog.entries.size()) {
      if (!this.streamOpen) {
        openNextSegment();
      } else {
        if (this.currentStream == null)
          break; 
        int count = 0;
        // Caps the read at what is left of the entry's declared length; for example, length 100
        // with 90 already read and a request of 50 reads at most 10 bytes.
        long remaining = this.segmentLength - this.segmentRead;
        if (remaining > length)
          remaining = length; 
        try {
          count = this.currentStream.read(data, offset, (int)remaining);
          if (count > 0) {
            this.digest.update(data, offset, count);
            this.segmentRead += count;
            this.bytesRead += count;
          } 
        } catch (IOException iOException) {
          throw new CryptoException(iOException);
        } 
        // A zero or negative count ends the segment as well as a full one, so a short source does
        // not stall the loop; the next pass opens the following entry.
        if (count <= 0 || this.segmentRead >= this.segmentLength)
          closeSegment(); 
        if (count > 0) {
          result = count;
          this.fileSystem.write(data, offset, result);
          // Returns after the first non-empty chunk, so one call never spans two entries.
          break;
        } 
      } 
    } 
    return result;
  }
  
  private void closeSegment() {
    // bytesWritten grows by whole segments, while bytesRead grows per chunk.
    this.bytesWritten += this.segmentRead;
    if (this.currentStream != null) {
      try {
        this.streamOpen = false;
        this.currentStream.close();
        this.currentStream = null;
        if (this.sourceIndex >= 0 && this.sourceIndex < this.sourceCatalog.entries.size()) {
          SourceEntry sourceEntry = this.sourceFactory.entryFor(this.sourceCatalog.entries.get(this.sourceIndex));
          sourceEntry.digest = this.digest.getValue();
          sourceEntry.complete = true;
          sourceEntry.length = this.segmentRead;
        } 
      } catch (IOException iOException) {
        throw new CryptoException(iOException);
      } 
    } 
    // The index advances even when no stream was open, so calling close also moves past the
    // current entry.
    this.sourceIndex++;
    this.segmentRead = 0L;
    this.segmentLength = 0L;
  }
  
  @Override
  public long getBytesRead() {
    return this.bytesRead;
  }
  
  @Override
  public long getBytesWritten() {
    return this.bytesWritten;
  }
  
  @Override
  public InputStream asStream() {
    return this;
  }
  
  @Override
  public void close() {
    closeSegment();
  }
  
  private void openNextSegment() {
    this.digest.reset();
    this.segmentRead = 0L;
    this.segmentLength = 0L;
    // Skip entries that have neither an attached stream nor an openable path
    while (this.sourceIndex < this.sourceCatalog.entries.size()) {
      SourceEntry sourceEntry = this.sourceFactory.entryFor(this.sourceCatalog.entries.get(this.sourceIndex));
      if (sourceEntry.stream != null) {
        this.currentStream = sourceEntry.stream;
      } else {
        this.currentStream = this.fileSystem.open(sourceEntry.path);
      } 
      if (this.currentStream != null) {
        this.streamOpen = true;
        this.segmentLength = sourceEntry.length;
        break;
      } 
      this.sourceIndex++;
    } 
  }
}
