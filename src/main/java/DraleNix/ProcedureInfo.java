package DraleNix;

public class ProcedureInfo {
    private final String name;

    public ProcedureInfo(String name) {
        this.name = name;
    }

    public static ProcedureInfo[] of(String[] names) {
        ProcedureInfo[] result = new ProcedureInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new ProcedureInfo(names[i]);
        }
        return result;
    }
}
