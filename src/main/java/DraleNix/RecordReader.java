package DraleNix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Reads an input-table argument of EXEC into rows: XML (<rows><row><F>v</F></row></rows>) or JSON ([{"F":"v"}]). */
public class RecordReader {
    private static final Pattern JSON_OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern JSON_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    public static OutputSink[] readRecords(Statement2 statement, String value, String name, String prefix, boolean trim, boolean strict) throws Exception {
        List<OutputSink> rows = new ArrayList<OutputSink>();
        String text = value.trim();
        if (text.startsWith("<")) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
            for (Element item : XmlCursor.children(root)) {
                OutputSink row = new OutputSink();
                for (Element f : XmlCursor.children(item)) {
                    row.set(prefix + f.getNodeName(), trim ? f.getTextContent().trim() : f.getTextContent());
                }
                rows.add(row);
            }
        } else if (text.startsWith("[") || text.startsWith("{")) {
            Matcher objects = JSON_OBJECT.matcher(text);
            while (objects.find()) {
                OutputSink row = new OutputSink();
                Matcher pairs = JSON_PAIR.matcher(objects.group(1));
                while (pairs.find()) {
                    String v = pairs.group(3) != null ? pairs.group(3).replaceAll("\\\\(.)", "$1") : pairs.group(2);
                    row.set(prefix + pairs.group(1), "null".equals(v) && pairs.group(3) == null ? null : v);
                }
                rows.add(row);
            }
        } else {
            throw new ApiException("InputTable", "Temporary tables are not supported as input of " + name + ".");
        }
        return rows.toArray(new OutputSink[0]);
    }
}
