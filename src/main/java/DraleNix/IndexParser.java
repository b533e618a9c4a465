package DraleNix;

import java.util.ArrayList;
import java.util.List;

public final class IndexParser {
    private IndexParser() {
    }

    /** The words of CREATE [UNIQUE] INDEX name ON table (col, ...), UNIQUE left out: [2] is the index name, [4] the table. */
    public static String[] parse(TextReader reader) throws FormatException {
        List<String> words = new ArrayList<String>();
        for (String w = reader.next(); w != null; w = reader.next()) {
            if (!(words.size() == 1 && w.equalsIgnoreCase("UNIQUE"))) {
                words.add(w);
            }
        }
        if (words.size() < 5 || !words.get(0).equalsIgnoreCase("CREATE") || !words.get(1).equalsIgnoreCase("INDEX") || !words.get(3).equalsIgnoreCase("ON")) {
            throw new FormatException("IndexParser", "Not an index definition: " + String.join(" ", words));
        }
        return words.toArray(new String[0]);
    }
}
