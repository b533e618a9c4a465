package DraleNix;

import java.net.URLClassLoader;
import java.sql.Driver;

public abstract class JdbcDriverProvider extends DriverProvider {
    private Driver driver;

    public synchronized Driver getDriver(ProviderPath path) throws Exception {
        if (driver == null) {
            ClassLoader loader = path == null ? getClass().getClassLoader()
                    : new URLClassLoader(path.getUrls(), getClass().getClassLoader());
            driver = (Driver) Class.forName(getDriverClassName(), true, loader).getDeclaredConstructor().newInstance();
        }
        return driver;
    }

    public JdbcDriverProvider newProvider() {
        return (JdbcDriverProvider) createInstance();
    }
}
