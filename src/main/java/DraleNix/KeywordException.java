package DraleNix;

public class KeywordException extends ApiException {
    private final transient KeywordElement element;

    public KeywordException(String keyword, String message, KeywordElement element) {
        super(keyword, message);
        this.element = element;
    }
}
