package DraleNix;

import java.util.Base64;

public class TextBuffer {
    protected StringBuilder sb = new StringBuilder();

    public TextBuffer() {
    }

    public TextBuffer(String text) {
        setText(text);
    }

    public int setText(String text) {
        sb.setLength(0);
        if (text != null) {
            sb.append(text);
        }
        return 0;
    }

    public String getText() {
        return sb.toString();
    }

    public String toString() {
        return sb.toString();
    }

    public String toText() {
        return sb.toString();
    }

    public int set(String text) {
        return setText(text);
    }

    public String get() {
        return sb.toString();
    }

    public int clear() {
        sb.setLength(0);
        return 0;
    }

    public int length() {
        return sb.length();
    }

    public int totalLength() {
        return sb.length();
    }

    public char charAt(int i) {
        return i >= 0 && i < sb.length() ? sb.charAt(i) : '\0';
    }

    public int append(String s) {
        if (s != null) {
            sb.append(s);
        }
        return 0;
    }

    public int append(char c) {
        sb.append(c);
        return 0;
    }

    public int append(int n) {
        sb.append(n);
        return 0;
    }

    public int append(TextBuffer t) {
        sb.append(t.sb);
        return 0;
    }

    public int appendText(String s) {
        return append(s);
    }

    public int appendChar(char c) {
        return append(c);
    }

    public int appendInt(int n) {
        return append(n);
    }

    public int appendBytes(byte[] b) {
        for (byte x : b) {
            sb.append((char) (x & 0xff));
        }
        return 0;
    }

    public int appendRepeated(int n, char c) {
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return 0;
    }

    public int assign(TextBuffer t) {
        return setText(t.getText());
    }

    public int setBytes(byte[] b) {
        return setBytes(b, b == null ? 0 : b.length);
    }

    public int setBytes(byte[] b, int n) {
        sb.setLength(0);
        for (int i = 0; b != null && i < n && i < b.length; i++) {
            sb.append((char) (b[i] & 0xff));
        }
        return 0;
    }

    public byte[] getBytes() {
        byte[] b = new byte[sb.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) sb.charAt(i);
        }
        return b;
    }

    public int decodeBytes() {
        try {
            return setBytes(Base64.getMimeDecoder().decode(getText().trim()));
        } catch (IllegalArgumentException ex) {
            throw new RfcException(812, "Invalid base64 data.");
        }
    }

    public int encodeHex(byte[] b, int n) {
        sb.setLength(0);
        for (int i = 0; i < n; i++) {
            sb.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 15, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b[i] & 15, 16)));
        }
        return 0;
    }

    public int decodeHex() {
        String s = getText().trim();
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return setBytes(b);
    }

    public int setLength(int n) {
        if (n < sb.length()) {
            sb.setLength(Math.max(n, 0));
        } else {
            appendRepeated(n - sb.length(), ' ');
        }
        return 0;
    }

    public int truncate(int n) {
        if (n >= 0 && n < sb.length()) {
            sb.setLength(n);
        }
        return 0;
    }

    public int keepRange(int start, int end) {
        return slice(start, end);
    }

    public int deleteLeading(int n) {
        sb.delete(0, Math.min(Math.max(n, 0), sb.length()));
        return 0;
    }

    public int removeFirst(int n) {
        return deleteLeading(n);
    }

    public int slice(int start, int end) {
        start = Math.max(0, Math.min(start, sb.length()));
        end = Math.max(start, Math.min(end, sb.length()));
        return setText(sb.substring(start, end));
    }

    public int setPrefix(String s, int n) {
        return setText(s == null ? "" : s.substring(0, Math.min(n, s.length())));
    }

    public int trim() {
        return setText(getText().trim());
    }

    public int trim(char c) {
        int s = 0, e = sb.length();
        while (s < e && sb.charAt(s) == c) {
            s++;
        }
        while (e > s && sb.charAt(e - 1) == c) {
            e--;
        }
        return setText(sb.substring(s, e));
    }

    public int trimRight() {
        sb.setLength(rightTrimmedLength());
        return 0;
    }

    public int trimStart() {
        int s = 0;
        while (s < sb.length() && sb.charAt(s) <= ' ') {
            s++;
        }
        sb.delete(0, s);
        return 0;
    }

    public int rightTrimmedLength() {
        int e = sb.length();
        while (e > 0 && sb.charAt(e - 1) <= ' ') {
            e--;
        }
        return e;
    }

    public int lengthBetween(int start, int end) {
        return Math.max(0, Math.min(end, sb.length()) - Math.max(0, start));
    }

    public int indexOf(String s) {
        return sb.indexOf(s);
    }

    public int indexOf(char c) {
        return sb.indexOf(String.valueOf(c));
    }

    public int indexOfChar(char c) {
        return indexOf(c);
    }

    public int indexOfFrom(String s, int from) {
        return sb.indexOf(s, from);
    }

    public boolean contains(String s) {
        return sb.indexOf(s) >= 0;
    }

    public boolean startsWith(String s) {
        return getText().startsWith(s);
    }

    public boolean equalsText(String s) {
        return getText().equals(s == null ? "" : s);
    }

    public boolean sameAs(String s) {
        return getText().equalsIgnoreCase(s == null ? "" : s);
    }

    public boolean matches(String s) {
        return sameAs(s);
    }

    public int replaceAll(String from, String to) {
        return setText(getText().replace(from, to));
    }

    public int toInt() {
        try {
            return Integer.parseInt(getText().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public String getString() {
        return getText();
    }

    public boolean isEqual(String s) {
        return equalsText(s);
    }

    public boolean isEqualTo(String s) {
        return equalsText(s);
    }

    public boolean equalsIgnoreCase(String s) {
        return sameAs(s);
    }

    public boolean endsWith(String s) {
        return getText().endsWith(s);
    }

    public int replace(String from, String to) {
        return replaceAll(from, to);
    }

    public int substring(int start) {
        return slice(start, sb.length());
    }

    public int substring(int start, int end) {
        return slice(start, end);
    }

    public int crop(int start, int end) {
        return slice(start, end);
    }

    public int deleteFirst(int n) {
        return deleteLeading(n);
    }

    public char[] getChars() {
        return getText().toCharArray();
    }

    public int copyFrom(TextBuffer t) {
        return assign(t);
    }

    public int appendBytes(byte[] b, int n) {
        for (int i = 0; b != null && i < n && i < b.length; i++) {
            sb.append((char) (b[i] & 0xff));
        }
        return 0;
    }
}
