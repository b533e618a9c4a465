package DraleNix;

import java.util.Vector;

/** A keyword as read from a script: its key (e.g. "getMara" of rsb:alias), attributes and position. */
public class KeywordElement {
    public final Vector<ParameterBlock> children = new Vector<ParameterBlock>();
    public int position;
    private final String key;

    public KeywordElement(String key, int position) {
        this.key = key;
        this.position = position;
    }

    public String getKey() {
        return key;
    }
}
