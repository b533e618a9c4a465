package DraleNix;

/** The parameter values of a system-table query. */
public class ParamContext {
}
