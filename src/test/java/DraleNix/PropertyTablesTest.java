package DraleNix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class PropertyTablesTest {
    @Test
    void driverProperties() {
        ConnectionPropertyList list = SapErpDriverInfo.getConnectionProperties();
        assertEquals(77, list.size());
    }

    @Test
    void providerTablesHaveFifteenFieldsAndSoapDependency() {
        List<ConnectionPropertyProvider> tables = Arrays.asList(new ConnectionPropertyDefinitions(), new SapConnectionSettings(),
            new SapConnectionProperties3(), new SapProviderProperties(), new SapErpProperties(), new SapPropertyMetadata());
        for (ConnectionPropertyProvider table : tables) {
            String[] t = table.getConnectionProperties();
            assertEquals(0, t.length % 15, table.getClass().getSimpleName());
            List<String> all = Arrays.asList(t);
            int rfc = all.indexOf("RFCURL");
            assertEquals("ConnectionType=Soap", t[rfc + 12], table.getClass().getSimpleName());
            int type = all.indexOf("ConnectionType");
            assertEquals("Classic,Classic_Unicode,NetWeaver,JCo,Soap", t[type + 4]);
        }
        String[] defs = new ConnectionPropertyDefinitions().getConnectionProperties();
        assertEquals(2700, defs.length);
        assertEquals(Arrays.asList("AutoCache", "Auto Cache", "boolean", "false"), Arrays.asList(defs).subList(0, 4));
    }

    @Test
    void productFacts() {
        assertEquals("21.0.7807.0", SapErpDriverInfo.getProductInfo("Version"));
        assertEquals("false", SapErpDriverInfo.getProductInfo("realdb"));
        assertEquals("SAP ERP", SapErpDriverInfo.getProductInfo("Datasource"));
        assertNull(SapErpDriverInfo.getProductInfo("xyz"));
        assertEquals(Arrays.asList("=", "!=", ">", "<", ">=", "<=", "LIKE"), Arrays.asList(SapErpDriverInfo.getComparisonOperators()));
        assertEquals("Password", SapErpDriverInfo.getPasswordProperties()[2]);
        assertTrue(SapErpDriverInfo.getReservedWords().contains(",select,"));
    }

    @Test
    void licenceEntriesRefuse() {
        assertThrows(SecurityException.class, () -> SapErpDriverInfo.getProductInfo("NodeId"));
        assertThrows(SecurityException.class, () -> SapErpDriverInfo.getProductInfo("License"));
        assertThrows(SecurityException.class, SapErpDriverInfo::getTelemetry);
        assertNull(SapErpDriverInfo.getProductInfo("SNO"));
    }
}
