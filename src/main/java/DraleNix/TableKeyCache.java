package DraleNix;

import java.util.Hashtable;

/** The TABKEYs of changed rows still to be read, kept in the query's state store ("tabkey"). */
public class TableKeyCache {
    public Hashtable<String, String> keys;
}
