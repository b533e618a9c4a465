package DraleNix;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProviderPath {
    private final URL[] urls;

    private ProviderPath(URL[] urls) {
        this.urls = urls;
    }

    public static ProviderPath parse(String paths) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String path : StringUtil.split(paths, true, File.pathSeparatorChar)) {
            urls.add(new File(path).toURI().toURL());
        }
        return new ProviderPath(urls.toArray(new URL[0]));
    }

    public URL[] getUrls() {
        return urls;
    }
}
