package DraleNix;

public class EvalException extends Exception {
    public EvalException(String message) {
        super(message);
    }
}
