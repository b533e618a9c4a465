package DraleNix;

import java.sql.CallableStatement;
import java.sql.ResultSet;

public class CallableResult implements ResultCursor {
    private final CallableStatement statement;
    private final ParameterList parameters;
    private final RealDbConnection owner;
    private ResultCursor rows;
    private boolean executed;

    public CallableResult(CallableStatement statement, ParameterList parameters, RealDbConnection owner) {
        this.statement = statement;
        this.parameters = parameters;
        this.owner = owner;
    }

    private ResultCursor rows() throws Exception {
        if (!executed) {
            executed = true;
            ResultSet rs = statement.execute() ? statement.getResultSet() : null;
            rows = rs == null ? new UpdateResult(statement.getUpdateCount(), null)
                    : new ResultSetWrapper(statement, rs, null, -1, owner);
        }
        return rows;
    }

    public FieldMetadata[] getColumns() throws Exception {
        return rows().getColumns();
    }

    public boolean hasMoreRows() throws Exception {
        return rows().hasMoreRows();
    }

    public Object getValue(int index, int sqlType) throws Exception {
        return rows().getValue(index, sqlType);
    }

    public Object getValueAt(int index) throws Exception {
        return rows().getValueAt(index);
    }

    public void close() throws Exception {
        statement.close();
    }
}
