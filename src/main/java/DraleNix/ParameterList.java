package DraleNix;

import java.util.ArrayList;

public class ParameterList extends ArrayList<DataParameter> {
}
