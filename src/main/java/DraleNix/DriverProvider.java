package DraleNix;

public abstract class DriverProvider {
    public abstract String getDriverClassName();

    protected abstract DriverProvider createInstance();
}
