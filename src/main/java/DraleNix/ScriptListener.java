package DraleNix;

/** The parse events of a script's XML. */
public interface ScriptListener {
    void onText(String text);
    void onComment(String text);
    void onStartElement(String localName, String namespace, String qualifiedName, boolean containsChildren);
    void onEndElement(String localName, String namespace, String qualifiedName, boolean containsChildren);
    void onDoctype(String text);
    void onError(int code, String message);
    void onWarning(String message, String[] args);
    void onRawText(String text);
    void onDeclaration(String text);
    void onProcessingInstruction(String text);
    void onEntity(String name, String value);
    void onAttribute(String name, String value);
}
