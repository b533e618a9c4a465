package DraleNix;

/** Receives the parts of an XMPP stream. */
interface Encodings {
    void onStreamOpen(String text);

    void onStanza(String text);

    void onStreamClose(String text);
}
