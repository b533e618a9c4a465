package DraleNix;

import java.util.ArrayList;
import java.util.List;

/** One side of a comparison as text: a column name, a literal, NULL, or the values of an IN list. */
public class Operand {
    public String value;
    public List<String> values = new ArrayList<String>();
    public MetadataResolver.ValueType type;
}
