package DraleNix;

import java.io.File;

/** Script files on the file system. */
public class FileAccess implements FileChecker {
    private final Object owner;

    public FileAccess(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean exists(String path, String rtk) {
        return new File(path).isFile();
    }
}
