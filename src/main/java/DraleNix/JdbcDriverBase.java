package DraleNix;

public abstract class JdbcDriverBase extends JdbcDriverProvider {
    public abstract String getClassName();

    protected abstract DriverProvider newInstance();

    @Override
    public String getDriverClassName() {
        return getClassName();
    }

    @Override
    protected DriverProvider createInstance() {
        return newInstance();
    }
}
