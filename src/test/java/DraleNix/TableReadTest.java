package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class TableReadTest extends StandinSystem {
    static TableReadFunction[] readers() {
        return new TableReadFunction[] {logOn(new TableReadFunction(null, null), 3), logOn(new TableReadFunction(null, null), 4)};
    }

    static String value(Vector row, int i) {
        return ((FieldValue) row.get(i)).getValueText().trim();
    }

    @Test
    void readsRowsThroughRfcReadTable() {
        for (TableReadFunction t : readers()) {
            t.connect();
            t.setCurrentTableName("T000");
            t.setFieldList("MANDT,MTEXT");
            t.setOptionList("MANDT = '000'");
            t.invokeReadTable();
            assertEquals(1, t.getResultRowCount());
            t.setIndex(0);
            assertEquals("000", value(t.getRowValues(), 0));
            assertEquals("SAP AG Konzern", value(t.getRowValues(), 1));

            t.setCurrentTableName("T001");
            t.setFieldList("BUKRS,BUTXT,LAND1");
            t.setOptionList("LAND1 <> 'DE',AND BUKRS LIKE '%000'");
            t.setRowSkip(1);
            t.setRowCount(1);
            t.invokeReadTable();
            assertEquals(1, t.getResultRowCount());
            t.setIndex(0);
            assertEquals("3000", value(t.getRowValues(), 0));
            assertEquals("US", value(t.getRowValues(), 2));
            assertEquals("3000IDES US INC", new String(t.getRowBytes()).substring(0, 15));

            t.setOptionList("X".repeat(73));
            assertEquals(831, assertThrows(RfcException.class, t::invokeReadTable).getCode());
            t.setOptionList("");
            t.setCurrentTableName("NOSUCHTABLE");
            assertTrue(assertThrows(RfcException.class, t::invokeReadTable).getMessage().contains("TABLE_NOT_AVAILABLE"));
        }
    }

    @Test
    void readsTheDictionaryFieldList() {
        for (TableReadFunction t : readers()) {
            t.connect();
            t.setCurrentTableName("MARA");
            t.queryTableFields();
            assertEquals("MANDT", t.config("TableFieldFIELDNAME[0]"));
            assertEquals("QUAN", t.config("TableFieldDATATYPE[6]"));
            assertEquals(10, t.getFieldInfo().size());
            assertEquals("3", t.config("TableFieldDecimal[6]"));
        }
    }
}
