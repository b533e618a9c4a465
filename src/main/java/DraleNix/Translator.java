package DraleNix;

public interface Translator {
    String translate(String language, String message);
}
