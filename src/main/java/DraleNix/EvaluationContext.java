package DraleNix;

/** What a SQL function is evaluated in. */
public interface EvaluationContext {
}
