package DraleNix;

public final class ErrorFormatter {
    private ErrorFormatter() {
    }

    /** "Type: message", then "Caused by: ..." for each cause. */
    public static String format(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            sb.append(sb.length() > 0 ? " Caused by: " : "").append(c.getClass().getName());
            if (c.getMessage() != null) {
                sb.append(": ").append(c.getMessage());
            }
        }
        return sb.toString();
    }
}
