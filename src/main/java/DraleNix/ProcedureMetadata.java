package DraleNix;

import java.util.Arrays;
import java.util.List;

/** A procedure's parameters. */
public class ProcedureMetadata {
    private final ViewInfo[] parameters;

    public ProcedureMetadata(ViewInfo[] parameters) {
        this.parameters = parameters == null ? new ViewInfo[0] : parameters;
    }

    public ViewInfo[] getParameters() { return parameters; }
    public List<ViewInfo> getParameterList() { return Arrays.asList(parameters); }

    public int indexOfParameter(String name) {
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
