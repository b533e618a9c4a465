package DraleNix;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

public class DriverAdapter {
    private final JdbcDriverProvider provider;
    private final String quote;
    private String[] options = new String[0];

    public DriverAdapter(JdbcDriverProvider provider, String quote) {
        this.provider = provider;
        this.quote = quote;
    }

    public Connection openConnection(String connectionString, ProviderPath path) throws Exception {
        return provider.getDriver(path).connect(connectionString, new Properties());
    }

    public void applyOptions(String[] options) {
        this.options = options;
    }

    public String getDriverName() {
        return provider.getDriverClassName();
    }

    public String getServerVersion() {
        return null;
    }

    public String getServerVersion(String user, String password, List properties, int[] version) {
        return null;
    }

    public IdentifierCase createIdentifierCase() {
        return new IdentifierCase(quote, quote);
    }

    public String render(QueryInfo query) {
        return query.getSql();
    }

    public boolean isTimestampCheckSupported() {
        return false;
    }
}
