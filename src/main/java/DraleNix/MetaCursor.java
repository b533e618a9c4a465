package DraleNix;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class MetaCursor {
    private final Statement statement;
    private final ResultSet resultSet;
    private Set<String> columns;

    public MetaCursor(ResultSet resultSet) {
        this(null, resultSet);
    }

    public MetaCursor(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws Exception {
        return resultSet.next();
    }

    public void close() throws Exception {
        resultSet.close();
        if (statement != null) {
            statement.close();
        }
    }

    private boolean has(String column) throws Exception {
        if (columns == null) {
            columns = new HashSet<String>();
            ResultSetMetaData meta = resultSet.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnLabel(i).toUpperCase());
            }
        }
        return columns.contains(column.toUpperCase());
    }

    public String getString(String column) throws Exception {
        return getString(column, null);
    }

    public String getString(String column, String defaultValue) throws Exception {
        return has(column) ? resultSet.getString(column) : defaultValue;
    }

    public int getInt(String column) throws Exception {
        return getInt(column, 0);
    }

    public int getInt(String column, int defaultValue) throws Exception {
        if (!has(column)) {
            return defaultValue;
        }
        int value = resultSet.getInt(column);
        return resultSet.wasNull() ? defaultValue : value;
    }

    public boolean getBoolean(String column) throws Exception {
        return has(column) && resultSet.getBoolean(column);
    }
}
