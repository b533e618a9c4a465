package DraleNix;

/** The procedures found by name. */
public class ProcedureList {
    private final ParameterInfo[] procedures;

    public ProcedureList(ParameterInfo[] procedures) {
        this.procedures = procedures == null ? new ParameterInfo[0] : procedures;
    }

    public int getCount() { return procedures.length; }
}
