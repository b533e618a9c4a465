package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class OlapJobsTest {
    static BapiOlapCube cube(Object listener) {
        BapiOlapCube c = IdocJobsTest.jco(new BapiOlapCube(listener, null));
        c.setCubeName("0D_DECU");
        c.loadMetadata();
        return c;
    }

    static List<String> rows(BapiOlapCube c) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < c.getRowCount(); i++) {
            c.setTableIndex(i);
            StringBuilder sb = new StringBuilder();
            for (Object v : c.getRowValues()) {
                sb.append(sb.length() > 0 ? "|" : "").append(((FieldValue) v).getValueText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    static void select(BapiOlapCube c, String dimension, String measure) {
        for (int i = 0; i < c.getDimensionCount(); i++) {
            c.setDimensionIndex(i);
            c.setDimensionSelected(c.getDimensionName().equals(dimension) || c.isDimensionSelected());
        }
        for (int i = 0; i < c.getMeasureCount(); i++) {
            c.setMeasureIndex(i);
            c.setMeasureSelected(c.getMeasureName().equals(measure) || c.isMeasureSelected());
        }
    }

    @Test
    void loadsCubeMetadata() {
        BapiOlapCube c = cube(null);
        assertEquals(3, c.getDimensionCount());
        c.setDimensionIndex(0);
        assertEquals("[0D_MATERIAL] Material 1 1", c.getDimensionUniqueName() + " " + c.getDimensionCaption() + " "
                + c.getDimensionHierarchies().size() + " " + c.getDimensionProperties().size());
        c.setDimensionIndex(2);
        assertEquals(1, c.getDimensionKind());
        assertEquals(2, c.getMeasureCount());
        c.setMeasureIndex(1);
        assertEquals("[Measures].[0D_NETVAL]", c.getMeasureUniqueName());
        assertEquals(2, c.getVariableCount());
        c.setVariableIndex(1);
        assertEquals("0S_MAT 2", c.getVariableUniqueName() + " " + c.getVariableSelectionType());

        BapiOlapCube empty = new BapiOlapCube(null, null);
        assertEquals(817, assertThrows(RfcException.class, empty::loadMetadata).getCode());
        c.setCubeName("NOCUBE");
        RfcException unknown = assertThrows(RfcException.class, c::loadMetadata);
        assertEquals("818 Can't find cube: NOCUBE.", unknown.getCode() + " " + unknown.getMessage());
    }

    @Test
    void generatesMdxFromSelectionsAndVariables() {
        BapiOlapCube bare = new BapiOlapCube(null, null);
        bare.setCubeName("SALES");
        assertEquals("SELECT {} ON COLUMNS FROM [$SALES] ", bare.config("GenerateMDX"));

        BapiOlapCube c = cube(null);
        select(c, "0D_MATERIAL", "0D_NETVAL");
        c.setVariableIndex(0);
        VariableRange month = new VariableRange();
        month.setLow("202401");
        c.setVariableRange(month);
        c.setVariableIndex(1);
        VariableRange nut = new VariableRange();
        nut.setSign(1);
        nut.setLow("M-02");
        c.getVariableRanges().add(nut);
        assertEquals("SELECT {[Measures].[0D_NETVAL]} ON COLUMNS , NON EMPTY [0D_MATERIAL].[LEVEL01].MEMBERS ON ROWS FROM [$0D_DECU]"
                + "  SAP VARIABLES [0P_CALM] INCLUDING [0CALMONTH].[202401] [0S_MAT] EXCLUDING  M-02 ", c.config("GenerateMDX"));
    }

    @Test
    void runsMdxAndFetchesTheFlatPagedResult() {
        List<Integer> pages = new ArrayList<>();
        BapiOlapCube[] cell = new BapiOlapCube[1];
        class Pages extends SapRfcConnection implements OlapListener {
            Pages() {
                super(null, null);
            }

            public void notifyStart() {
                pages.add(cell[0].getRowCount());
            }
        }
        BapiOlapCube c = cube(new Pages());
        cell[0] = c;
        c.setMdx("SELECT {[Measures].[0D_NETVAL]} ON COLUMNS, NON EMPTY [0D_MATERIAL].[LEVEL01].MEMBERS ON ROWS FROM [$0D_DECU]");
        c.executeQuery();
        c.fetchData();
        assertEquals(List.of("Bolt|150.00", "Nut|40.00", "Washer|14.00"), rows(c));
        c.config("UseNewOLAPBAPI=true");
        c.executeQuery();
        c.fetchData();
        assertEquals(List.of("Bolt|150.00", "Nut|40.00", "Washer|14.00"), rows(c));
        c.config("UseNewOLAPBAPI=false");

        c.setMdx("");
        select(c, "0D_MATERIAL", "0D_INV_QTY");
        select(c, "", "0D_NETVAL");
        c.setDimensionIndex(0);
        ((OlapProperty) c.getDimensionProperties().get(0)).setSelected(true);
        c.setPageSize(2);
        c.executeQuery();
        c.fetchData();
        assertEquals(List.of(2, 1), pages);
        assertEquals(List.of("Washer|DISC|7|14.00"), rows(c));
        pages.clear();
        c.setPageSize(1);
        c.setStartRow(1);
        c.setMaxRows(2);
        c.fetchData();
        assertEquals(List.of(1, 1), pages);

        c.setPageSize(0);
        c.setStartRow(1);
        c.fetchData();
        assertEquals(List.of("Nut|FASTENER|20|40.00", "Washer|DISC|7|14.00"), rows(c));

        c.setMdx("SELECT {[Measures].[0D_NOPE]} ON COLUMNS FROM [$0D_DECU]");
        RfcException bad = assertThrows(RfcException.class, c::executeQuery);
        assertEquals(820, bad.getCode());
        assertTrue(bad.getMessage().endsWith("Measure [Measures].[0D_NOPE] is unknown in cube 0D_DECU"), bad.getMessage());
    }
}
