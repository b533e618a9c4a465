package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class SapQueryTest extends StandinSystem {
    static RfcQuery[] queries() {
        return new RfcQuery[] {logOn(new RfcQuery(null, null), 3), logOn(new RfcQuery(null, null), 4)};
    }

    static String cell(RfcQuery q, int row, int col) {
        q.setRowIndex(row);
        return ((FieldValue) q.getCurrentRowValues().get(col)).getValueText();
    }

    @Test
    void runsAQueryWithSelectionsAndDecodesTheList() {
        for (RfcQuery q : queries()) {
            q.connect();
            q.setQueryName("Q1");
            q.setUserGroup("G1");
            q.loadFieldList();
            q.executeQuery();
            assertEquals(4, q.getRowCount());
            assertEquals("T001-BUTXT", ((FieldInfo) q.getFieldMetadata().get(1)).getName());
            assertEquals("IDES UK", cell(q, 1, 1));

            q.loadFieldList();
            q.setSelectedIndex(1);
            assertEquals("SP$00002", q.getSelectedText());
            VariableRange range = new VariableRange();
            range.setOption(6);
            range.setLow("GB");
            range.setHigh("JP");
            q.getSelectedFields().add(range);
            q.executeQuery();
            assertEquals(2, q.getRowCount());
            assertEquals("London", cell(q, 0, 2));

            q.setQueryName("MAT1");
            q.setUserGroup("G2");
            q.loadFieldList();
            q.executeQuery();
            assertEquals(3, q.getRowCount());
            assertEquals("000000000000000023", cell(q, 0, 0));
            assertEquals("12.500", cell(q, 0, 2));
            assertEquals("2", cell(q, 0, 3));
        }
    }

    @Test
    void listsQueriesAndUserGroups() {
        for (RfcQuery q : queries()) {
            q.connect();
            q.setQueryName("*");
            q.setUserGroup("*");
            q.loadCatalog();
            Vector catalog = q.getCatalog();
            assertEquals(4, catalog.size());
            QueryCatalogEntry variant = (QueryCatalogEntry) catalog.get(1);
            assertEquals("G1", variant.getUserGroup());
            assertEquals("Q1", variant.getName());
            assertEquals("V_DE", variant.getVariant());
            q.setUserGroup("");
            q.loadUserGroups();
            assertEquals("G1,G2", q.getUserGroupList());
        }
    }
}
