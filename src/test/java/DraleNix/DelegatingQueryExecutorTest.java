package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The delegating executor (QueryFactory) over the SQLite cache provider. */
class DelegatingQueryExecutorTest {
    static List<List<Object>> rows(DataProvider exec, String sql, List<String> labels) throws Exception {
        ResultCursor r = exec.execute(exec.createQuery(new QueryRequest(Binding.of(sql), 1)), new ParameterList(), 0);
        for (FieldMetadata m : r.getColumns()) {
            labels.add(m.getColumnLabel());
        }
        List<List<Object>> out = new ArrayList<>();
        while (r.hasMoreRows()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < r.getColumns().length; i++) {
                row.add(r.getValueAt(i));
            }
            out.add(row);
        }
        r.close();
        return out;
    }

    @Test
    void forwardsToTheProviderAndProjectsTheSelectListOnTheClient() throws Exception {
        CacheDbConnection db = RealDbConnectionTest.open("sqlite", "area_x_dqe");
        RealDbConnectionTest.run(db, "INSERT INTO area_x_dqe VALUES (1, 'x')");
        RealDbConnectionTest.run(db, "INSERT INTO area_x_dqe VALUES (2, 'y')");
        QueryFactory factory = new QueryFactory("jdbc:saperp:SupportEnhancedSQL=true");
        factory.setSource(db);
        DataProvider exec = factory.createCursor();
        assertEquals(1, exec.getTables(null, null, "area_x_dqe", null).length);

        List<String> labels = new ArrayList<>();
        assertEquals(List.of(List.of(1, "x"), List.of(2, "y")), rows(exec, "SELECT * FROM area_x_dqe", labels));
        assertEquals(List.of("a", "b"), labels);

        labels.clear();
        assertEquals(List.of(List.of("x", "x", "k"), List.of("y", "y", "k")), rows(exec, "SELECT b AS label, area_x_dqe.b, 'k' FROM area_x_dqe", labels));
        assertEquals(List.of("label", "b"), labels.subList(0, 2));

        labels.clear();
        assertEquals(List.of(List.of("t", 42L)), rows(exec, "SELECT 't', 42", labels));
        UnsupportedException e = assertThrows(UnsupportedException.class, () -> rows(exec, "SELECT a", new ArrayList<>()));
        assertEquals("The table name is not specified.", e.getMessage());
        exec.close();
    }
}
