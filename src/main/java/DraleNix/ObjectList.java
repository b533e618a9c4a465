package DraleNix;

import java.util.ArrayList;

public class ObjectList<T> extends ArrayList<T> {
}
