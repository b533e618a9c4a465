package DraleNix;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class is responsible for filtering the files in a directory. The filter will return files that end with the
 * .queued extension.
 *
 *
 */
class QueuedFileFilter implements FilenameFilter
{
    @Override
    public boolean accept(File dir, String name)
    {
        // Case-sensitive match on the name alone; the directory is ignored, and .QUEUED names are
        // not accepted.
        return name.endsWith(".queued");
    }
}
