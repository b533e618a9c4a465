package DraleNix;

import javax.security.auth.x500.X500Principal;

/** Decodes an X.501 Name to its RFC 2253 text. */
class NameDecoder {
    static class Result {
        String text = "";
    }

    Result result = new Result();

    public int decode(byte[] d, int off) {
        AsnElement name = new AsnElement();
        int end = name.decode(d, off);
        result.text = new X500Principal(name.getEncoded()).getName();
        return end;
    }
}
