package DraleNix;

/** Gives a parsed element its keyword: rsb:script the script root, rsb:print its text, the others a ScriptStep. */
public class NodeOps {
    public static void finish(XmlElement element) throws FormatException {
        if (element == null || element.payload != null) {
            return;
        }
        String local = element.localName == null ? element.getName() : element.localName;
        if ("print".equals(local)) {
            PrintNode p = new PrintNode();
            p.append(element.content.toString());
            element.payload = p;
        } else if ("script".equals(local)) {
            element.payload = new ScriptRoot(element);
        } else {
            element.payload = new ScriptStep(element);
        }
    }
}
