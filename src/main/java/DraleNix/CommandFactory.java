package DraleNix;

public interface CommandFactory {
    Object create(Parser parser) throws Exception;
}
