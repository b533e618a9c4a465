/*
 * Copies a bound input stream to a bound output stream, optionally writing a header first, with
 * the length taken from the size of output port 0. bindInput and bindOutput must run before
 * transfer, because they capture the streams that transfer reads and writes.
 */
package DraleNix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamTransferTask extends StreamTask {

    private InputStream input;
    private OutputStream output;
    private byte[] header;

    public StreamTransferTask() {
        super(196865L);
    }

    @Override
    public void transfer() throws BitStreamException {
        inputPort(0).size();
        long contentLength = outputPort(0).size();

        try {
            StreamCopier transferer = new StreamCopier();
            // A null or empty header means no prefix is written.
            if (header != null && header.length > 0) {
                transferer.setPrefix(header);
            }
            transferer.copy(input, output, contentLength);
        } catch (IOException e) {
            throw new BitStreamException(e);
        }
    }

    @Override
    public void setHeader(byte[] header) {
        this.header = header;
    }

    @Override
    public void bindInput(int index, InputStreamSource source) throws BitStreamException {
        // The stream is taken only after the superclass has bound the source.
        super.bindInput(index, source);
        input = source.getInputStream();
    }

    @Override
    public void bindOutput(int index, OutputStreamSource source) throws BitStreamException {
        super.bindOutput(index, source);
        output = source.getOutputStream();
    }
}
