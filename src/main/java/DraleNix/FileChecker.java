package DraleNix;

public interface FileChecker {
    boolean exists(String path, String rtk) throws Exception;
}
