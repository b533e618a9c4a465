package DraleNix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Strips MIME part headers from the start of the data and notes a base64
 * transfer encoding. Data that does not start with a header line is passed on.
 */
class LineReader {
    private final ByteArrayOutputStream held = new ByteArrayOutputStream();
    private boolean done;
    private boolean base64;
    private byte[] buffer;
    private int offset;
    private int length;

    /** Returns true when the data to use is in getBuffer/getOffset/getLength. */
    boolean scan(byte[] b, int off, int len) {
        if (done) {
            return false;
        }
        held.write(b, off, len);
        byte[] all = held.toByteArray();
        String text = new String(all, StandardCharsets.ISO_8859_1);
        int nl = text.indexOf('\n');
        String first = nl < 0 ? text : text.substring(0, nl);
        if (!first.matches("[!-9;-~]*(:.*)?\r?") || nl < 0 && !first.matches("[ -~]*")) {
            return pass(all, 0);
        }
        if (nl >= 0 && !first.contains(":")) {
            return pass(all, 0);
        }
        int end = text.indexOf("\n\n");
        int crlf = text.indexOf("\r\n\r\n");
        if (crlf >= 0 && (end < 0 || crlf < end)) {
            end = crlf + 4;
        } else if (end >= 0) {
            end += 2;
        } else {
            buffer = all;
            offset = 0;
            length = 0;
            return true;
        }
        base64 = text.substring(0, end).toLowerCase().contains("content-transfer-encoding: base64");
        return pass(all, end);
    }

    private boolean pass(byte[] all, int from) {
        done = true;
        held.reset();
        buffer = all;
        offset = from;
        length = all.length - from;
        return true;
    }

    byte[] getBuffer() {
        return buffer;
    }

    int getOffset() {
        return offset;
    }

    int getLength() {
        return length;
    }

    boolean isBase64() {
        return base64;
    }

    /** The bytes held back while looking for the end of the headers, if any. */
    byte[] takeRemaining() {
        if (done || held.size() == 0) {
            return null;
        }
        done = true;
        byte[] r = held.toByteArray();
        held.reset();
        return r;
    }
}
